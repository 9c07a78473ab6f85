package utils;

import permissions.AppPermission;

/**
 * A runtime-permission request a screen hands to BaseActivity.requestPermissionAction: the request
 * code, the permissions asked for and, once the user has answered, whether all were granted.
 * Screens tell their requests apart by subclass (added with the screens that make them) or by
 * request code.
 */
public abstract class PermissionUseCase {

    private final int requestCode;
    private final AppPermission[] permissions;
    private boolean granted;

    protected PermissionUseCase(int requestCode, AppPermission[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public AppPermission[] getPermissions() {
        return permissions;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }
}
