package app.editor;

/**
 * 结果回调接口
 */
public interface ResultCallback2<T extends Object> {
    /**
     * 成功回调
     */
    public void onResult(T result);

    /**
     * 失败回调
     */
    public void onError(Throwable throwable);
}
