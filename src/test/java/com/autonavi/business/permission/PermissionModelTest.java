/*
 * Checks PermissionModel, which pairs a main permission and a reason with optional extra
 * permissions. findByPermission matches only main permissions, and getAllPermissions lists the
 * main permission first, then the extras in order.
 */
package com.autonavi.business.permission;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class PermissionModelTest {

    @Test
    public void findsAModelByPermissionAndListsItsPermissions() {
        PermissionModel camera = new PermissionModel("CAMERA", "to verify you");
        PermissionModel location = new PermissionModel("FINE_LOCATION", "to show the route", "COARSE_LOCATION", "BACKGROUND_LOCATION");
        assertSame(location, PermissionModel.findByPermission(Arrays.asList(camera, location), "FINE_LOCATION"));
        // COARSE_LOCATION is only an extra permission of location, so the lookup finds nothing; an
        // empty list also gives null.
        assertNull(PermissionModel.findByPermission(Arrays.asList(camera, location), "COARSE_LOCATION"));
        assertNull(PermissionModel.findByPermission(Collections.<PermissionModel>emptyList(), "CAMERA"));
        assertEquals(Arrays.asList("FINE_LOCATION", "COARSE_LOCATION", "BACKGROUND_LOCATION"), location.getAllPermissions());
        assertEquals(Arrays.asList("CAMERA"), camera.getAllPermissions());
    }
}
