package com.qualadex.android;

import android.support.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public class ModuleHelper {

    public enum Module {
        fdb
    }

    /**
     * Checks if the module is currently supported in this flavor of product.
     *
     * @param module the module
     * @return true if supported, false if not
     */
    public static boolean isSupported(@NonNull Module module) {
        String modulesString = "";
        List<String> modules = Arrays.asList(modulesString.split("\\s*,\\s*"));
        return modules.contains(module.name());
    }
}
