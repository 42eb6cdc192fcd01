// Stand-in for the OUni SDK (com.oding.gamesdk), which can't be had here; written from its callers.
package com.oding.gamesdk.model.params;

/** A game role as the game reports it. */
public class OUniRoleInfo {
    private String roleId;
    private String rolename;
    private String serviceId;
    private String serviceName;
    private int roleLevel;
    private int submitType;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    @Override
    public String toString() {
        return "OUniRoleInfo{roleId=" + roleId + ", rolename=" + rolename + ", serviceId=" + serviceId
                + ", serviceName=" + serviceName + ", roleLevel=" + roleLevel + ", submitType=" + submitType + "}";
    }
}
