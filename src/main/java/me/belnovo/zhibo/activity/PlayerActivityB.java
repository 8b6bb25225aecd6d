package me.belnovo.zhibo.activity;

public class PlayerActivityB extends PlayerActivity3 {
}
