package cn.ixlalor.wallet.base;

/**
 * Base of every MVP view. Java on purpose: the platform-typed parameter lets Kotlin views override
 * showError with String or String?, and presenters pass null.
 */
public interface IBaseView {

    /**
     * Views that show no error keep this empty default.
     */
    default void showError(String msg) {
    }
}
