/*
 * Pairs one permission with its explanation text and related permissions, and offers lookup by
 * primary permission plus flattening into permission strings.
 */
package com.autonavi.business.permission;

import java.util.ArrayList;
import java.util.List;

class PermissionModel {

    String permission;

    String explain;

    String[] releatedPermissions;

    PermissionModel(String permission, String explain, String... releatedPermissions) {
        this.permission = permission;
        this.explain = explain;
        this.releatedPermissions = releatedPermissions;
    }

    /**
     * Linear search returning the first model whose primary permission equals the argument; a null
     * or empty list, or no match, gives null.
     */
    static PermissionModel findByPermission(List<PermissionModel> allModels, String permission) {
        if (allModels == null || allModels.size() == 0) {
            return null;
        }
        for (PermissionModel permissionModel : allModels) {
            if (permissionModel.permission.equals(permission)) {
                return permissionModel;
            }
        }
        return null;
    }

    /**
     * Builds a fresh list with the primary permission first and the related ones after it in given
     * order, keeping duplicates.
     */
    List<String> getAllPermissions() {
        List<String> list = new ArrayList<>();
        list.add(permission);
        if (releatedPermissions != null && releatedPermissions.length > 0) {
            for (String per : releatedPermissions) {
                list.add(per);
            }
        }
        return list;
    }
}
