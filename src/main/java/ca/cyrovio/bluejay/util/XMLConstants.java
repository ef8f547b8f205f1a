package ca.cyrovio.bluejay.util;

/**
 * Holds shared constant values for the XML code; it keeps no state.
 */
public class XMLConstants
{
    /**
     * The XLink role to indicate annotations were drawn using Bluejay's auto-elucidation
     * feature.
     */
    public static final String XLINK_ROLE_FEATURE_ELUCIDATION =
        "http://www.bioxml.info/roles/feature-elucidation";
}
