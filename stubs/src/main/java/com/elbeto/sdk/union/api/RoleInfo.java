// Stand-in for the union SDK's role report; the fields are public so a run can read what was reported.
package com.elbeto.sdk.union.api;

public class RoleInfo {
	public int type;
	public String roleId, roleName, roleLevel, serverId, serverName, roleLevelExt, rolePower;

	public void setType(int type) {
		this.type = type;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setRoleLevelExt(String roleLevelExt) {
		this.roleLevelExt = roleLevelExt;
	}

	public void setRolePower(String rolePower) {
		this.rolePower = rolePower;
	}
}
