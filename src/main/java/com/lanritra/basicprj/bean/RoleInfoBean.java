/*
 * Five strings with no checks, all null until set; field and accessor names keep the underscores,
 * as in getRole_id.
 */
package com.lanritra.basicprj.bean;

/**
 * A game role as the game hands it to the host.
 */
public class RoleInfoBean {
    private String role_id;
    private String role_name;
    /**
     * Text, not a number: the example passes "12", so any comparison of levels needs parsing
     * first.
     */
    private String role_level;
    /**
     * The example uses "s1" here and as the order's serverNum, so a role and its order name the
     * same server.
     */
    private String server_id;
    private String server_name;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }
}
