package prj.iyinghun.platform.sdk.realname;

/**
 * Entry of the real-name checks after login.
 */
public class VerifyNameHelper {

    /** How a real-name check ends: the game may go on, or must end. */
    public interface OnVerifyNameHelperListener {
        void finish();

        void exitGame();
    }
}
