// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry), written from the app's calls:
// the answer to a permission request. Java, as callers override it with List and with MutableList.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or all (isAll) of the asked permissions are granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions are denied; quick: at least one is denied for good ("don't ask again"). */
    void noPermission(List<String> denied, boolean quick);
}
