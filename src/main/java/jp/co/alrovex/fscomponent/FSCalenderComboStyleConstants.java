package jp.co.alrovex.fscomponent;

/**
 * Bit flags, combined with | and tested with &. The default shows only the today area.
 */
public interface FSCalenderComboStyleConstants {
	// styles
	/** SIMPLE, no related style */
	public static final long FSC_STYLE_SIMPLE				= 0x0000L;
	/** disables deleting (changing to NULL) */
	public static final long FSC_STYLE_DISABLE_DELETE		= 0x0001L;
	/** has today label more change buttons */
	public static final long FSC_STYLE_HAS_AREA_TODAY		= 0x0002L;
	/** has default reset label more change buttons */
	public static final long FSC_STYLE_HAS_AREA_DEFAULT		= 0x0004L;
	/** automatic change focus to year, when focus gain */
	public static final long FSC_STYLE_FOCUS_GAIN_ALWAYS_YEAR = 0x0008L;

	// sets, default
	public static final long FSC_STYLE_DEFAULT			= FSC_STYLE_HAS_AREA_TODAY;
}
