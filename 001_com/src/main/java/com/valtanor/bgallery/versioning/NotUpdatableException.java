package com.valtanor.bgallery.versioning;

/**
 * Thrown when versioning is not able to update a theme
 * or gallery because the version is too old.
 *
 */
public class NotUpdatableException extends Exception {

    /**
     * Stays empty unless set by the constructor.
     */
    String minVer = "";

    /**
     * NotUpdatableException constructor.
     *
     * @param minimumVersion the minimum version to which the
     * resource must be first updated.
     */
    public NotUpdatableException(String minimumVersion) {
        minVer = minimumVersion;
    }


    /**
     * Returns in instance description.
     *
     * @return a String describing the instance.
     */
    public String toString() {
        // For example, "cannot update resource, version 3.0.0" when thrown by themeUpdateRequired.
        return "cannot update resource, version " + minVer;
    }

    /**
     * Returns the minimum updatable version of the resource.
     *
     * @return the minimum updatable version.
     */
    public String getMinimumVersion() {
        return minVer;
    }

}
