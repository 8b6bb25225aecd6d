/*
 * Contract for a loading hint that ResponseListener shows on start and hides on response.
 */
package me.belnovo.zhibo.model.loading;

/**
 * 负责请求加载时提示的显示或隐藏.如dialog，progressbar
 */
public interface Loader {

    void hide();

    void show();
}
