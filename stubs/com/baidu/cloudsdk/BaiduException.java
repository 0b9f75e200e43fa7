// Stand-in for the Baidu social SDK (com.baidu.cloudsdk), which no registry serves.
package com.baidu.cloudsdk;

/**
 * 授权或分享失败时交给 IBaiduListener.onError 的异常
 */
public class BaiduException extends Exception {
}
