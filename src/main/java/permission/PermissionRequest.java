/*
 * Holds the permission names for one PermissionManager.request; names are added to a Builder and
 * build() creates the request.
 */
package permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permissions one request asks for.
 */
public class PermissionRequest {

    public final List<String> permissions;

    PermissionRequest(List<String> permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private final List<String> permissions = new ArrayList<>();

        /**
         * Duplicates are kept, and build() passes this same list, not a copy, to the request.
         */
        public Builder addPermission(String... permissions) {
            this.permissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(permissions);
        }
    }
}
