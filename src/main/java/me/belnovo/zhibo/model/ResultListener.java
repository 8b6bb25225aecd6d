/*
 * Single-method callback that receives a TvWallDataSource result.
 */
package me.belnovo.zhibo.model;

/**
 * 结果回调
 */
public interface ResultListener {

    void onResult(TvWallDataSource dataSource);
}
