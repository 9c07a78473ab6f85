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

    // the chat window's requests
    public static class AudioPermission extends PermissionUseCase {
        public AudioPermission(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    public static class PhotoStoragePermission extends PermissionUseCase {
        public PhotoStoragePermission(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    public static class DocumentStoragePermission extends PermissionUseCase {
        public DocumentStoragePermission(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    public static class CameraPermission extends PermissionUseCase {
        public CameraPermission(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    // the compose screen's microphone request (voice notes)
    public static class Request extends PermissionUseCase {
        /** Whether the system would show why the microphone is asked for. */
        public final boolean showRationale;

        public Request(int requestCode, boolean showRationale) {
            super(requestCode, new AppPermission[]{AppPermission.RECORD_AUDIO});
            this.showRationale = showRationale;
        }

        // a page's camera/microphone request, told apart by request code
        public Request(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
            this.showRationale = false;
        }
    }

    // the picker reopened from the image editor for more images
    public static class MoreImagesPermissionUseCase extends PermissionUseCase {
        public MoreImagesPermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    // the pre-join screen's camera and microphone request
    public static class PermissionRequest extends PermissionUseCase {
        public PermissionRequest(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** The camera, to take a photo (the subjective test's answer sheets). */
    public static class CameraPermissionUseCase extends PermissionUseCase {
        public CameraPermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    /** Storage, to pick documents. */
    public static class StoragePermissionUseCase extends PermissionUseCase {
        public StoragePermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    // the assignment screen's microphone, gallery and document requests
    public static class MicrophonePermissionUseCase extends PermissionUseCase {
        public MicrophonePermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    public static class GalleryPermissionUseCase extends PermissionUseCase {
        public GalleryPermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    public static class DocumentPermissionUseCase extends PermissionUseCase {
        public DocumentPermissionUseCase(int requestCode, AppPermission[] permissions) {
            super(requestCode, permissions);
        }
    }

    // a store page's camera, microphone or storage request, told apart by its code
    public static class PermissionRequestUseCase extends PermissionUseCase {
        public PermissionRequestUseCase(int requestCode, java.util.List<AppPermission> permissions) {
            super(requestCode, permissions.toArray(new AppPermission[0]));
        }

        public int getCode() {
            return getRequestCode();
        }
    }
}
