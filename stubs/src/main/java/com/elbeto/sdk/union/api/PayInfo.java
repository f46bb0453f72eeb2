// Stand-in for the union SDK's order description; the fields are public so a run can read what was paid.
package com.elbeto.sdk.union.api;

public class PayInfo {
	public int price;
	public String orderId, serverId, serverName, roleId, roleName, roleLevel, ext, roleLevelExt, rolePower;

	public void setPrice(int price) {
		this.price = price;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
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

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setRoleLevelExt(String roleLevelExt) {
		this.roleLevelExt = roleLevelExt;
	}

	public void setRolePower(String rolePower) {
		this.rolePower = rolePower;
	}
}
