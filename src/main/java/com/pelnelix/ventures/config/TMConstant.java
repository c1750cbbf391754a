/*
 * Holds the logo drawable id that TMApplication writes to a local file at startup.
 */
package com.pelnelix.ventures.config;

import com.pelnelix.ventures.R;

public class TMConstant {

    /**
     * 应用 logo
     */
    public static int logo = R.drawable.tm_logo;
}
