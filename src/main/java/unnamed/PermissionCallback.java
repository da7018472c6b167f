package unnamed;

/**
 * Passed to AdLoaderCallbacks.requestPermissions with the permissions asked for.
 */
public interface PermissionCallback {
}
