package com.cyrelor.workbench.pairmanager;

/**
 * Shared keys, labels and indices. Several values must stay in step with code elsewhere in this
 * package.
 */
public class PairManagerConstants {

    /**
     * Empty String
     */
    public static final String  EMPTY_STRING                        = "";

    /**
     * Line separator
     */
    public static final String  LINESEP                             = System
                                                                            .getProperty("line.separator");

    /**
     * File separator
     */
    public static final String  FILESEP                             = System
                                                                            .getProperty("file.separator");

    /**
     * The delimiter between the attribute name and field label when used as
     * parts of a single column name. The delimiter is displayed in the column
     * name. The same delimiter is used when creating names from user input to
     * lookup a single or multi-value attribute.
     */
    public static String        ATTR_NAME_FIELD_LABEL_DELIMITER     = "|";

    /**
     * XMLer template tag
     */
    public static final String  XML_DESCRIPTOR                      = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    /**
     * Labels that associate database data with spreadsheet columns
     */
    // fixed projection column labels (Natural projection fields)
    public static final String  MATCH_LABEL                         = "Same?";
    public static final String  PAIR_NUMBER_LABEL                   = "Pair number";
    public static final String  SCORE_LABEL                         = "Score";
    public static final String  MEMRECNO_LABEL                      = "memrecno";
    public static final String  SOURCE_LABEL                        = "Source";
    public static final String  HAS_MORE_DATA_LABEL                 = "Has more data?";
    public static final String  HAS_MORE_ACTIVE_DATA_LABEL          = "Has more active data?";
    public static final String  ORIGINAL_SCORE_LABEL                = "Original score";

    // fixed columns
    public static final int     MATCH_CELL_INDEX                    = 0;
    /**
     * Fixed leading columns: the match choice is column 0 and the pair number is column 1.
     */
    public static final int     PAIR_NUMBER_CELL_INDEX              = 1;

    // the column annotation row
    public static final int     COLUMN_LABEL_ROW_INDEX              = 0;

    // sheet indices
    public static final int     PAIR_SHEET_INDEX                    = 0;
    /**
     * Sheet order: pairs at 0, counts at 1 and attribute values at 2.
     */
    public static final int     COUNT_SHEET_INDEX                   = 1;
    public static final int     ATTR_VALUE_SHEET_INDEX              = 2;

    // for properties files
    public static final String  PROPERTIES_COMMENT                  = "#";
    /**
     * Same "%" prefix that EclipseMessageHelper adds to keys and that PairManagerMessages checks
     * for.
     */
    public static final String  PERCENT                             = "%";
    public static final String  COMMA                               = ",";
    public static final String  COLON                               = ":";

    // Match selections
    public static final String  YES                                 = "Yes";
    public static final String  NO                                  = "No";
    public static final String  MAYBE                               = "Maybe";

    /**
     * YES, NO and MAYBE mirror the display strings above. UNDECIDED and ANY have no string
     * constant.
     */
    public enum Match {
        YES, NO, MAYBE, UNDECIDED, ANY
    }

    // Miscellaneous
    public static final int     VERTICAL_LABEL_SPACING              = 10;
    public static final int     GROUPING_INSET                      = 10;
    public static final int     WIZARD_GROUPING_INSET               = 7;
    public static final int     BUTTON_SPACING                      = 10;

    /**
     * Eclipse plugin name. Used for loading plugins for Workbench integration.
     * Not relevant when running in stand alone mode
     */
    public static final String  INITIATE_PAIR_MANAGER_PLUGIN_NAME   = "com.cyrelor.workbench.pairmanager";

    // Keys for fonts and colors
    public static final String  FONT_LABEL_STYLE                    = "font.labelStyle";
    /**
     * Registry keys used by PairManager. A key not registered in initFonts or initColors makes
     * getFont or getColor return null.
     */
    public static final String  FONT_DATA_STYLE                     = "font.dataStyle";
    public static final String  COLOR_TEXT_ACTIVE                   = "color.text.active";
    public static final String  COLOR_TEXT_INACTIVE                 = "color.text.inactive";
    public static final String  COLOR_STATUS_LINE                   = "color.status.line";
    public static final String  COLOR_MATCH_BACK                    = "color.match.back";
    public static final String  COLOR_MATCH_FORE                    = "color.match.fore";
    public static final String  COLOR_LABEL_COLUMN_BACK             = "color.label.back";
    public static final String  COLOR_LABEL_COLUMN_FORE             = "color.label.fore";

    // Name to show for individual attribute column header
    public static final String  ATTRIBUTE_MEMSEQNO                  = "memseqno";
    public static final String  ATTRIBUTE_ATTR_NAME                 = "Attribute Name";
    public static final String  ATTRIBUTE_FIELD_NAME                = "Field Name";
    public static final String  ATTRIBUTE_ATTR_VALUE                = "Value";
    public static final String  ATTRIBUTE_RECSTAT                   = "recstat";
    public static final String  ATTRIBUTE_FILTER                    = "attributeFilter";

    // Indexes for data populated when getting comma separated list of values
    // for
    // a multi-value attribute
    public static final int     MULTI_VALUE_MEMRECNO_IDX            = 0;
    /**
     * Positions within one multi-value entry. For example, element 4 holds the value and element 5
     * the recstat.
     */
    public static final int     MULTI_VALUE_MEMSEQNO_IDX            = 1;
    public static final int     MULTI_VALUE_ATTRNAME_IDX            = 2;
    public static final int     MULTI_VALUE_FIELDNAME_IDX           = 3;
    public static final int     MULTI_VALUE_ATTRVALUE_IDX           = 4;
    public static final int     MULTI_VALUE_RECSTAT_IDX             = 5;

    // Attribute we grab out of the Manifest file for InfoSphere version
    public static final String  INITIATE_VERSION_ATTR               = "Initiate-Version";

    /**
     * Base name for ResourceBundle.getBundle in stand-alone mode, so a pair_manager properties
     * file must be on the classpath.
     */
    public static final String  PAIR_MANAGER_BUNDLE_NAME            = "pair_manager";

}
