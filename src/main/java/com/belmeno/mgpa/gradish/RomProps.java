package com.belmeno.mgpa.gradish;

/**
 * The system property names of the ROM version and display id, as the cloud config's version
 * property section gives them.
 */
public class RomProps extends VersionConfig {
}
