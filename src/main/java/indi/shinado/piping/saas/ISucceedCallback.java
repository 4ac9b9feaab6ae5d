package indi.shinado.piping.saas;

public interface ISucceedCallback {

    /**
     * res is the saved object's id.
     */
    void onSucceed(String res);

    void onFail(String message);
}
