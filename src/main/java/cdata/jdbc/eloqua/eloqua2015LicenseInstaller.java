package cdata.jdbc.eloqua;

/**
 * Marks where the driver's classes live: LicenseChecker looks for the licence file beside the jar
 * that holds this class, or as a resource of its class loader. Installing a licence is not part
 * of this project.
 */
public class eloqua2015LicenseInstaller {
}
