package prj.iyinghun.unity.sdk.iapi;

/**
 * Role, task and item events that Unity reports, as JSON text.
 */
public interface BnUploadAction {

    void onUploadCreateRole(String roleInfo);

    void onLoginRoleInfo(String roleInfo);

    void onUpdateRoleInfo(String roleInfo);

    void onReportTaskEvent(String roleInfo, String taskName);

    void onBuyItem(String roleInfo, String itemInfo);
}
