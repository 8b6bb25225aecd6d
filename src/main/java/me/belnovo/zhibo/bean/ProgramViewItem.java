/*
 * Pairs one program of any type T with an AdItem held in adItemInTVWall; both stay null until
 * their setters run.
 */
package me.belnovo.zhibo.bean;

import me.belnovo.zhibo.ad.AdItem;

public class ProgramViewItem<T> {
    private T program;
    private AdItem adItemInTVWall;
    public AdItem getAdItem(){
        return adItemInTVWall;
    }
    public T getProgram() {
        return program;
    }

    public void setAdItem(AdItem adItemInTVWall) {
        this.adItemInTVWall = adItemInTVWall;
    }

    public void setProgram(T program) {
        this.program = program;
    }
}
