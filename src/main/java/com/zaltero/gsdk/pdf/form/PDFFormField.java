package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** The class represents a PDF's form field. */
public class PDFFormField {
	/**
	 * Every operation needs this form and its nonzero handle. When it is absent, each method
	 * throws 9999 before any parameter is checked, so a bad argument on a closed form still
	 * reports 9999.
	 */
	private PDFForm mForm = null;
	private String mFieldName = null;
	/**
	 * The type given to the name-only constructor; getType asks native code for a field of a form.
	 */
	private int mFieldType = TYPE_UNSPECIFIED;

	/**
	 * Constructor.
	 * 
	 * @param fieldName
	 *            The form name.
	 * @param fieldType
	 *            The form type.
	 * 
	 * @exception PDFException
	 *                Thrown if the fieldName is null or empty, or the fieldType
	 *                is invalid.
	 */
	public PDFFormField(String fieldName, int fieldType) throws PDFException {
		// A name made only of whitespace counts as empty. Every instance method repeats this test
		// on mFieldName, so such a field could never be used.
		if (fieldName == null || fieldName.trim().length() == 0) {
			throw new PDFException(-9);
		}

		// The range is 0..6 (TYPE_UNKNOWN to TYPE_TEXTFIELD). TYPE_UNKNOWN and TYPE_UNSPECIFIED
		// are both 0, so an "unknown" type is accepted and stored.
		if (fieldType < TYPE_UNKNOWN || fieldType > TYPE_TEXTFIELD) {
			throw new PDFException(-16);
		}

		mFieldName = fieldName;
		mFieldType = fieldType;
	}

	/**
	 * Constructor.
	 * 
	 * @param pdfForm
	 *            A valid PDF form.
	 * @param fieldName
	 *            The form name.
	 */
	protected PDFFormField(PDFForm pdfForm, String fieldName) {
		mForm = pdfForm;
		mFieldName = fieldName;
	}

	// Native method table.
	protected native int Na_calculate(long handle, String fieldName);

	/**
	 * Callers read the passed Integer, Long or Boolean after the call, so results are expected to
	 * be written into that same object. The initial value each caller creates is what it returns
	 * when nothing is written.
	 */
	protected native int Na_countActions(long handle, String fieldName,
			int actionType, Integer outCount);

	protected native int Na_countControls(long handle, long pageHandle,
			String fieldName, Integer outCount);

	protected native int Na_format(long handle, String fieldName,
			Boolean outFormatted);

	protected native int Na_getAction(long handle, String fieldName,
			int actionType, int index, Long outActionHandle);

	protected native int Na_getAlignment(long handle, String fieldName,
			Integer outAlignment);

	/**
	 * Methods returning a String or an array report their error code through outStatus instead of
	 * a return value.
	 */
	protected native String Na_getAlternateName(long handle, String fieldName,
			Integer outStatus);

	protected native int Na_getControl(long handle, long pageHandle,
			String fieldName, int index, Long outControlHandle);

	protected native int Na_getDefaultAppearance(long handle, String fieldName,
			DefaultAppearance outAppearance);

	protected native String Na_getDefaultValue(long handle, String fieldName,
			Integer outStatus);

	protected native int Na_getFlags(long handle, String fieldName,
			Integer outFlags);

	protected native String Na_getMappingName(long handle, String fieldName,
			Integer outStatus);

	protected native int Na_getMaxLen(long handle, String fieldName,
			Integer outMaxLen);

	protected native ChoiceOption[] Na_getOptions(long handle, String fieldName,
			Integer outStatus);

	protected native int Na_getTopVisibleIndex(long handle, String fieldName,
			Integer outIndex);

	protected native int Na_getType(long handle, String fieldName,
			Integer outType);

	protected native String Na_getValue(long handle, String fieldName,
			Integer outStatus);

	protected native int Na_insertAction(long handle, String fieldName,
			int actionType, int index, long actionHandle);

	protected native int Na_removeAction(long handle, String fieldName,
			int actionType, int index);

	protected native int Na_removeAllActions(long handle, String fieldName,
			int actionType);

	protected native int Na_removeControl(long handle, String fieldName,
			long controlHandle);

	protected native int Na_setAction(long handle, String fieldName,
			int actionType, int index, long actionHandle);

	protected native int Na_setAlignment(long handle, String fieldName,
			int alignment);

	protected native int Na_setAlternateName(long handle, String fieldName,
			String alternateName);

	protected native int Na_setDefaultAppearance(long handle, String fieldName,
			DefaultAppearance appearance);

	protected native int Na_setDefaultValue(long handle, String fieldName,
			String value);

	protected native int Na_setFlags(long handle, String fieldName, int flags);

	protected native int Na_setMappingName(long handle, String fieldName,
			String mappingName);

	protected native int Na_setMaxLen(long handle, String fieldName, int maxLen);

	protected native int Na_setOptions(long handle, String fieldName,
			ChoiceOption[] options);

	protected native int Na_setTopVisibleIndex(long handle, String fieldName,
			int index);

	protected native int Na_setValue(long handle, String fieldName, String value);

	protected native String Na_validateKeyStrokeEvent(long handle,
			String fieldName, KeyStrokeEvent event, Boolean outWillCommit,
			Integer outStatus);

	protected native int Na_validateValue(long handle, String fieldName,
			String value, Boolean outValid);

	/**
	 * Execute the calculation script for the form field.
	 * 
	 * @exception PDFException
	 *                Thrown if mForm or mFieldName is null.
	 */
	public void calculate() throws PDFException {
		// Unlike most methods here, every nonzero code throws, including -14.
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		int errCode = Na_calculate(mForm.getHandle(), mFieldName);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Count the number of actions supported by the form field.
	 * 
	 * @param actionType
	 *            Action type of the form field.
	 * 
	 * @return The number of actions for the given trigger.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public int countActions(int actionType) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// The valid triggers are the contiguous range TRIGGER_FORMFIELD_KS..TRIGGER_FORMFIELD_FC
		// (0..3). The same bounds are repeated in getAction, insertAction, setAction, removeAction
		// and removeAllActions, so a new trigger value must be added to all of them.
		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}

		// The count starts at -1. On -14 the method returns whatever the native call left, which
		// is -1 if nothing was written.
		Integer outCount = new Integer(-1);
		int errCode = Na_countActions(mForm.getHandle(), mFieldName, actionType,
				outCount);
		// -14 is not raised as an error here; only other nonzero codes throw.
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return outCount.intValue();
	}

	/**
	 * Count the number of controls owned by the form field in the specified
	 * page.
	 * 
	 * @param page
	 *            A valid PDF page.
	 * 
	 * @return The number of controls owned by this form field.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param is null.
	 */
	public int countControls(PDFPage page) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (page == null || page.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		// The count starts at 0, unlike countActions, so a -14 result with nothing written returns
		// 0.
		Integer outCount = new Integer(0);
		int errCode = Na_countControls(mForm.getHandle(), page.getHandle(),
				mFieldName, outCount);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}
		// Success.
		return outCount.intValue();
	}

	/**
	 * Execute the value formatting script for the form field if specified.
	 * 
	 * @return <code>true</code> if actually did the formatting,
	 *         otherwise,<code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if format did not succeed,then throw errcode.
	 */
	public boolean format() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Boolean outFormatted = new Boolean(false);
		// Every nonzero code throws, including -14. A false result means the call succeeded but
		// nothing was formatted.
		int errCode = Na_format(mForm.getHandle(), mFieldName, outFormatted);
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return outFormatted.booleanValue();
	}

	/**
	 * Get the specified action that would be performed when a form field is
	 * triggered.
	 * 
	 * @param actionType
	 *            Action type of the form field.
	 * 
	 * @param index
	 *            Zero-based index.
	 * 
	 * @return <code>null</code> if execute fault.
	 * 
	 * @exception PDFException
	 *                Thrown if the form is closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public PDFAction getAction(int actionType, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}

		// A negative index returns null without a native call, the same as a -14 result. No upper
		// bound is checked in Java.
		if (index < 0) {
			return null;
		}

		// Output param.
		Long outActionHandle = new Long(0L);
		int errCode = Na_getAction(mForm.getHandle(), mFieldName, actionType,
				index, outActionHandle);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		if (errCode == -14) {
			return null;
		}

		PDFAction action = null;
		// PDFAction wraps the native handle through its non-public getAction(long), which is
		// reached by reflection and invoked with a null receiver. Any reflective failure is
		// printed and swallowed, so the method returns null just as it does for -14. A caller
		// cannot tell a missing action from a wrapping failure.
		try {
			Class[] parameterTypes = new Class[] { long.class };
			Method mth = PDFAction.class.getDeclaredMethod("getAction",
					parameterTypes);
			mth.setAccessible(true);
			try {
				// The Long output is passed as an Object, and Method.invoke unboxes it to the long
				// parameter.
				Object[] initargs = new Object[] { outActionHandle };
				action = (PDFAction) mth.invoke(null, initargs);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Accessibility is reset only after the inner try completes. A runtime exception other
			// than IllegalArgumentException escapes before this line and leaves the method
			// accessible.
			mth.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return action;
	}

	/**
	 * Get the alignment of the text in the form field.
	 * 
	 * @return Text alignment.the value will be constants:
	 *         <ul>
	 *         <li>{@link #ALIGNMENT_LEFT}</li>
	 *         <li>{@link #ALIGNMENT_CENTER}</li>
	 *         <li>{@link #ALIGNMENT_RIGHT}</li>
	 *         </ul>
	 *         if the data type mismatches or didn't get alignment or didn't
	 *         have,return <code>-1</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't set the variable,then throw errcode.
	 */
	public int getAlignment() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// The alignment starts at -1, so a -14 result with nothing written returns -1 and not one
		// of the ALIGNMENT_ constants.
		Integer outAlignment = new Integer(-1);
		int errCode = Na_getAlignment(mForm.getHandle(), mFieldName,
				outAlignment);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return outAlignment.intValue();
	}

	/**
	 * Get the alternate name of the form field.
	 * 
	 * @return <code>null</code> if didn't get value or no value,otherwise,return
	 *         the alternate name the field.
	 *         
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't set the variable,then throw errcode.
	 */
	public String getAlternateName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outStatus = new Integer(0);
		String alternateName = Na_getAlternateName(mForm.getHandle(),
				mFieldName, outStatus);
		// -14 gives null no matter what string came back. This is unlike getDefaultValue and
		// getValue, which pass the returned string through on -14.
		if (outStatus.intValue() == -14) {
			return null;
		}

		if (outStatus.intValue() != 0
				&& outStatus.intValue() != -14) {
			throw new PDFException(outStatus);
		}

		// Success.
		return alternateName;
	}

	/**
	 * Get the specified form control.
	 * 
	 * @param page
	 *            A valid PDF page.
	 * @param index
	 *            Index of the form control within the page.
	 * 
	 * @return The specified form control.If get values faults,returns
	 *         <code>null</code>,
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param is null or the param is invalid.
	 */
	public PDFFormControl getControl(PDFPage page, int index)
			throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (page == null || page.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		// A negative index returns null without a native call.
		if (index < 0) {
			return null;
		}

		// Output param.
		Long outControlHandle = new Long(0L);
		int errCode = Na_getControl(mForm.getHandle(), page.getHandle(),
				mFieldName, index, outControlHandle);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		if (errCode == -14) {
			return null;
		}

		// The control object comes from the form's own map keyed by the native handle, not from a
		// new wrapper. Lookups for the same handle therefore go through that map.
		return mForm.getFormControlFromMap(outControlHandle);
	}

	/**
	 * Get the text appearance of the form field in the document.
	 * 
	 * @return If gets success,returns DefaultAppearance object,otherwise,
	 *         returns <code>null</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 */
	public DefaultAppearance getDefaultAppearance() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		DefaultAppearance defaultAppearance = new DefaultAppearance();
		int errCode = Na_getDefaultAppearance(mForm.getHandle(), mFieldName,
				defaultAppearance);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		// The DefaultAppearance filled by the native call is discarded on -14.
		return errCode == -14 ? null : defaultAppearance;
	}

	/**
	 * Get the default value of the form field.
	 * 
	 * @return The default field value.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't get the value,then throw errcode.
	 */
	public String getDefaultValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outStatus = new Integer(0);
		String defaultValue = Na_getDefaultValue(mForm.getHandle(), mFieldName,
				outStatus);
		// On -14 the string returned by the native call passes through unchanged.
		if (outStatus.intValue() != 0
				&& outStatus.intValue() != -14) {
			throw new PDFException(outStatus);
		}

		// Success.
		return defaultValue;
	}

	/**
	 * Get the field flags.
	 * 
	 * @return Flags combination. The flag could be 0 or one or more of the
	 *         following values:
	 *         <ul>
	 *         <li>{@link #FLAG_READONLY}</li>
	 *         <li>{@link #FLAG_REQUIRED}</li>
	 *         <li>{@link #FLAG_NOEXPORT}</li>
	 *         <li>{@link #FLAG_BUTTON_NOTOGGLETOOFF}</li>
	 *         <li>{@link #FLAG_BUTTON_RADIOSINUNISON}</li>
	 *         <li>{@link #FLAG_CHOICE_MULTISELECT}</li>
	 *         <li>{@link #FLAG_TEXT_MULTILINE}</li>
	 *         <li>{@link #FLAG_TEXT_DONOTSCROLL}</li>
	 *         <li>{@link #FLAG_TEXT_COMB}</li>
	 *         </ul>
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 */
	public int getFlags() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outFlags = new Integer(0);
		int errCode = Na_getFlags(mForm.getHandle(), mFieldName, outFlags);
		// Every nonzero code throws, including -14, unlike getMaxLen and getTopVisibleIndex, which
		// map -14 to -1.
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return outFlags.intValue();
	}

	/**
	 * Get the mapping name to be used during the submitting of the form
	 * 
	 * @return If get value success,returns the mapping name of the form
	 *         field,otherwise, <code>null</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't set the variable,then throw errcode.
	 */
	public String getMappingName() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outStatus = new Integer(0);
		String mappingName = Na_getMappingName(mForm.getHandle(), mFieldName,
				outStatus);
		if (outStatus.intValue() == -14) {
			return null;
		}

		if (outStatus.intValue() != 0
				&& outStatus.intValue() != -14) {
			throw new PDFException(outStatus);
		}

		// Success.
		return mappingName;
	}

	/**
	 * Get the maximum field length in the text field.
	 * 
	 * @return The maximum field length, or <code>-1</code> if not found.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 */
	public int getMaxLen() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outMaxLen = new Integer(-1);
		int errCode = Na_getMaxLen(mForm.getHandle(), mFieldName, outMaxLen);
		// -14 is reported as -1 and not as an exception. A real maximum length is read from
		// outMaxLen only on success.
		if (errCode == -14) {
			return -1;
		}

		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return outMaxLen.intValue();

	}

	/**
	 * Get the full name of the form field.
	 * 
	 * @return The name of the form field.
	 */
	public String getName() {
		// This returns the stored name, which may be null or blank only for fields made through
		// the protected constructor.
		return mFieldName;
	}

	/**
	 * Get the choice options supported by the choice field.
	 * 
	 * @return The related choice options variable.Will be set when the calling
	 *         the funtion {@link #setOption}.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't get the value,then throw errcode.
	 */
	public ChoiceOption[] getOptions() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outStatus = new Integer(0);
		ChoiceOption[] options = Na_getOptions(mForm.getHandle(), mFieldName,
				outStatus);
		if (outStatus.intValue() == -14) {
			return null;
		}

		if (outStatus.intValue() != 0
				&& outStatus.intValue() != -14) {
			throw new PDFException(outStatus);
		}

		// Success.
		return options;
	}

	/**
	 * Get the index of the first visible option in the list of options for
	 * usable choices field.
	 * 
	 * @return The first visible index, or <code>-1</code> if not found.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 */
	public int getTopVisibleIndex() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outTopVisibleIndex = new Integer(-1);
		int errCode = Na_getTopVisibleIndex(mForm.getHandle(), mFieldName,
				outTopVisibleIndex);
		// -14 is reported as -1, the same value as the initial output.
		if (errCode == -14) {
			return -1;
		}

		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return outTopVisibleIndex.intValue();
	}

	/**
	 * Get the type of the form field.
	 * 
	 * @return An int which will be one of the following values:
	 *         <ul>
	 *         <li>{@link #TYPE_PUSHBUTTON}</li>
	 *         <li>{@link #TYPE_CHECKBOX}</li>
	 *         <li>{@link #TYPE_RADIOBUTTON}</li>
	 *         <li>{@link #TYPE_COMBOBOX}</li>
	 *         <li>{@link #TYPE_LISTBOX}</li>
	 *         <li>{@link #TYPE_TEXTFIELD}</li>
	 *         </ul>
	 */
	public int getType() {
		if (mForm != null && mForm.getHandle() != 0L) {
			Integer outType = new Integer(TYPE_UNSPECIFIED);
			if (Na_getType(mForm.getHandle(), mFieldName, outType) == 0) {
				return outType.intValue();
			}
		}
		return mFieldType;
	}

	/**
	 * Get the value entered in the form field.
	 * 
	 * @return The form field value.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if didn't get the value,then throw errcode.
	 */
	public String getValue() throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		Integer outStatus = new Integer(0);
		String value = Na_getValue(mForm.getHandle(), mFieldName, outStatus);
		// On -14 the string returned by the native call passes through unchanged.
		if (outStatus.intValue() != 0
				&& outStatus.intValue() != -14) {
			throw new PDFException(outStatus);
		}

		return value;
	}

	/**
	 * Insert an action into the form field's trigger.
	 * 
	 * @param actionType
	 *           Action type of the form field.
	 * @param index
	 *            Zero-based index.
	 * @param action
	 *            An action object.
	 * 
	 * @return <code>true</code> if execute success,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean insertAction(int actionType, int index, PDFAction action)
			throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// Both the trigger and the action are checked together, and either failing gives -9. An
		// action whose handle is 0 counts as missing.
		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC || action == null
				|| action.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		// A negative index returns false without a native call. Otherwise false means the native
		// call answered -14.
		if (index < 0) {
			return false;
		}

		int errCode = Na_insertAction(mForm.getHandle(), mFieldName,
				actionType, index, action.getHandle());
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		// false comes only from -14; every other nonzero code has already thrown.
		return (errCode == -14) ? false : true;
	}

	/**
	 * Remove the specified action from the form field's trigger.
	 * 
	 * @param actionType
	 *            Action type of the form field.
	 * @param index
	 *            Zero-based index.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean removeAction(int actionType, int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}

		// A negative index returns false without a native call.
		if (index < 0) {
			return false;
		}

		int errCode = Na_removeAction(mForm.getHandle(), mFieldName,
				actionType, index);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Remove all actions from the form field's trigger.
	 * 
	 * @param actionType
	 *            Action type of the form field.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean removeAllActions(int actionType) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC) {
			throw new PDFException(-9);
		}

		// false means the native call answered -14.
		int errCode = Na_removeAllActions(mForm.getHandle(), mFieldName,
				actionType);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Remove the specified form control.
	 * 
	 * @param control
	 *            The form control to remove.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 * @exception PDFException
	 *                Thrown if the removal failed.
	 */
	public void removeControl(PDFFormControl control) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// A control whose handle is 0 is rejected like null.
		if (control == null || control.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		int errCode = Na_removeControl(mForm.getHandle(), mFieldName,
				control.getHandle());
		// Every nonzero code throws, including -14, so this method has no soft-failure result.
		if (errCode != 0) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Set the specified action for the form field's trigger.
	 * 
	 * @param actionType
	 *            Action type of the form field.
	 * @param index
	 *            Zero-based index.
	 * @param action
	 *            An action object.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the form was closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean setAction(int actionType, int index, PDFAction action)
			throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		if (actionType < TRIGGER_FORMFIELD_KS
				|| actionType > TRIGGER_FORMFIELD_FC || action == null
				|| action.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		// A negative index returns false without a native call.
		if (index < 0) {
			return false;
		}

		int errCode = Na_setAction(mForm.getHandle(), mFieldName, actionType,
				index, action.getHandle());
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the alignment of the text in the form field.
	 * 
	 * @param alignment
	 * 			the value will be One of the following values:
     *         <ul>
     *           <li>{@link #ALIGNMENT_LEFT}</li>
     *           <li>{@link #ALIGNMENT_CENTER}</li>
     *           <li>{@link #ALIGNMENT_RIGHT}</li>
     *         </ul>
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean setAlignment(int alignment) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// The valid alignments are the contiguous range 0..2 (ALIGNMENT_LEFT..ALIGNMENT_RIGHT).
		if (alignment < ALIGNMENT_LEFT || alignment > ALIGNMENT_RIGHT) {
			throw new PDFException(-9);
		}

		int errCode = Na_setAlignment(mForm.getHandle(), mFieldName, alignment);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the alternate name of the form field.
	 * 
	 * @param alternateName
	 *            The alternate field name.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is null.
	 */
	public boolean setAlternateName(String alternateName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// Only null is rejected; an empty alternate name is passed on.
		if (alternateName == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setAlternateName(mForm.getHandle(), mFieldName,
				alternateName);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the text appearance of the form field in the document.
	 *
	 * @param appearance
	 *            A new default appearance.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the form is closed.
	 * @exception PDFException
	 *                Thrown if the param invalid.
	 */
	public boolean setDefaultAppearance(DefaultAppearance appearance)
			throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// A null appearance is rejected before its flag bits are read.
		if (appearance == null) {
			throw new PDFException(-9);
		}

		// Flag 1: font settings must be complete.
		if (((appearance.flags & 1) == 1)) {
			// A font size of zero or below is rejected, as is a font object whose handle is 0.
			if (appearance.fontSize <= 0 || appearance.font == null
					|| appearance.font.getHandle() == 0L) {
				throw new PDFException(-9);
			}
		}

		// Flag 4: a text matrix must be given.
		if (((appearance.flags & 4) == 4)) {
			if (appearance.textMatrix == null) {
				throw new PDFException(-9);
			}
		}

		int errCode = Na_setDefaultAppearance(mForm.getHandle(), mFieldName,
				appearance);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);

		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the default value to be assigned to the field upon a reset.
	 *
	 * @param value
	 *            The new default value.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is null.
	 */
	public boolean setDefaultValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// Only null is rejected; an empty default value is passed on.
		if (value == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setDefaultValue(mForm.getHandle(), mFieldName, value);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set field flags.
	 * 
	 * @param flags
	 *            Flags combination.the flag could be 0 or one or more of the
	 *            following values:
     *         <ul>
     *           <li>{@link #FLAG_READONLY}</li>
     *           <li>{@link #FLAG_REQUIRED}</li>
     *           <li>{@link #FLAG_NOEXPORT}</li>
     *           <li>{@link #FLAG_BUTTON_NOTOGGLETOOFF}</li>
     *           <li>{@link #FLAG_BUTTON_RADIOSINUNISON}</li>
     *           <li>{@link #FLAG_CHOICE_MULTISELECT}</li>
     *           <li>{@link #FLAG_TEXT_MULTILINE}</li>
     *           <li>{@link #FLAG_TEXT_DONOTSCROLL}</li>
     *           <li>{@link #FLAG_TEXT_COMB}</li>
     *         </ul>
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 */
	public boolean setFlags(int flags) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// flags are passed on unchecked, so any bit combination reaches the native call.
		int errCode = Na_setFlags(mForm.getHandle(),mFieldName, flags);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set mapping name to be used during the submitting of the form
	 * 
	 * @param mappingName
	 *            Mapping name.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 *
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is null.
	 */
	public boolean setMappingName(String mappingName) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// Only null is rejected; an empty mapping name is passed on.
		if (mappingName == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setMappingName(mForm.getHandle(), mFieldName,
				mappingName);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set maximum field length in the text field.
	 * 
	 * @param maxLen
	 *            Maximum field length.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 */
	public boolean setMaxLen(int maxLen) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// maxLen is passed on unchecked, including zero and negative values.
		int errCode = Na_setMaxLen(mForm.getHandle(), mFieldName, maxLen);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the values to the choice options supported by the choice field.
	 * 
	 * @param options
	 *            Choice options.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the options are null, empty or contain null.
	 */
	public boolean setOption(ChoiceOption[] options) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// An empty array is rejected, so this method cannot set a field to have no options.
		if (options == null || options.length == 0) {
			throw new PDFException(-9);
		}

		// Every element must be non-null, and a single null rejects the whole array before any
		// native call. The fields inside each option are not checked.
		for (int index = 0; index < options.length; index++) {
			if (options[index] == null) {
				throw new PDFException(-9);
			}
		}

		int errCode = Na_setOptions(mForm.getHandle(), mFieldName, options);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the form that owns this form field.
	 * 
	 * @param pdfForm
	 *            A valid PDF form.
	 * 
	 */
	protected void setForm(PDFForm pdfForm) {
		// This replaces the owning form without checking it. A null form, or one with handle 0,
		// makes later calls throw 9999.
		mForm = pdfForm;
	}

	/**
	 * Specify the first visible option in the options list for choices fields
	 * in a rect area.
	 * 
	 * @param index
	 *            Index of the first visible option.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 */
	public boolean setTopVisibleIndex(int index) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// A negative index returns false without a native call.
		if (index < 0) {
			return false;
		}

		int errCode = Na_setTopVisibleIndex(mForm.getHandle(), mFieldName,
				index);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Set the value entered in the form field.
	 * 
	 * @param value
	 *            New value.
	 * 
	 * @return <code>true</code> if execute successfully,otherwise,
	 *         <code>false</code>.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is invalid.
	 */
	public boolean setValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// Only null is rejected; an empty value is accepted here, unlike validateValue.
		if (value == null) {
			throw new PDFException(-9);
		}

		int errCode = Na_setValue(mForm.getHandle(), mFieldName, value);
		if (errCode != 0
				&& errCode != -14) {
			throw new PDFException(errCode);
		}

		return (errCode == -14) ? false : true;
	}

	/**
	 * Validate a key stroke event for the form field. The event's current
	 * value is replaced with the value returned by the validation.
	 * 
	 * @param keyStrokeEvent
	 *            The key stroke event that will be validated.
	 * 
	 * @return The boolean result reported by the validation.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is invalid.
	 */
	public boolean validateKeyStrokeEvent(KeyStrokeEvent keyStrokeEvent)
			throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// The selection must satisfy 0 <= start <= end. Because start <= end is tested, the end <
		// 0 test only matters when start is also negative, and that case is already rejected.
		if (keyStrokeEvent == null || keyStrokeEvent.start > keyStrokeEvent.end
				|| keyStrokeEvent.start < 0 || keyStrokeEvent.end < 0) {
			throw new PDFException(-9);
		}

		// Selection bounds must fit the current value. For "abc" (length 3), start 1 and end 3
		// pass, but end 4 is rejected. With a null currentValue only the checks above apply, so
		// any start and end with 0 <= start <= end pass.
		if (keyStrokeEvent.currentValue != null
				&& (keyStrokeEvent.start > keyStrokeEvent.currentValue.length() || keyStrokeEvent.end > keyStrokeEvent.currentValue
						.length())) {
			throw new PDFException(-9);
		}

		Integer outStatus = new Integer(0);
		Boolean outWillCommit = new Boolean(false);
		// The event's currentValue is overwritten with the returned string before the status is
		// checked. When a PDFException is thrown below, the caller's event already holds the new
		// value, so keep a copy first if the old one is needed. The will-commit result is only
		// returned; the event's own willCommit field is not written here.
		String validatedValue = Na_validateKeyStrokeEvent(mForm.getHandle(),
				mFieldName, keyStrokeEvent, outWillCommit, outStatus);
		keyStrokeEvent.currentValue = validatedValue;

		if (outStatus.intValue() != 0) {
			throw new PDFException(outStatus);
		}

		return outWillCommit.booleanValue();
	}

	/**
	 * Validate a value for the form field.
	 * 
	 * @param value
	 *            The value that will be validated.
	 * 
	 * @return Whether the given value is valid or not.
	 * 
	 * @exception PDFException
	 *                Thrown if the mForm is null or mFieldName is null.
	 * @exception PDFException
	 *                Thrown if the param is null or empty.
	 */
	public boolean validateValue(String value) throws PDFException {
		if (mFieldName == null || mFieldName.trim().length() == 0
				|| mForm == null || mForm.getHandle() == 0L) {
			throw new PDFException(9999);
		}

		// An empty string is rejected here even though setValue accepts it.
		if (value == null || value.length() == 0) {
			throw new PDFException(-9);
		}

		Boolean outValid = new Boolean(false);
		int errCode = Na_validateValue(mForm.getHandle(), mFieldName, value,
				outValid);
		// Every nonzero code throws, including -14. false means the call succeeded and the value
		// was judged invalid.
		if (errCode != 0) {
			throw new PDFException(errCode);
		}

		return outValid.booleanValue();
	}

	/** It indicates that form field is unknown. */
	public static final int TYPE_UNKNOWN = 0;

	/** It indicates that the type of form field is unspecified. */
	public static final int TYPE_UNSPECIFIED = 0;
	
	/** It indicates a push button. */
	public static final int TYPE_PUSHBUTTON = 1;

	/** It indicates a checkbox button. */
	public static final int TYPE_CHECKBOX = 2;

	/** It indicates a radio button. */
	public static final int TYPE_RADIOBUTTON = 3;

	/** It indicates a combo box list. */
	public static final int TYPE_COMBOBOX = 4;

	/** It indicates a list box. */
	public static final int TYPE_LISTBOX = 5;

	/** It indicates a text field. */
	public static final int TYPE_TEXTFIELD = 6;

	/** It indicates the form field is read-only. */
	public static final int FLAG_READONLY = 0x01;

	/** It indicates the form field must be filled in. */
	public static final int FLAG_REQUIRED = 0x02;

	/** It indicates the value of this field should not exported. */
	public static final int FLAG_NOEXPORT = 0x04;

	/**
	 * It indicates the radio button field cannot not be toggled to the off
	 * state.
	 */
	public static final int FLAG_BUTTON_NOTOGGLETOOFF = 0x100;

	/**
	 * It indicates a group of radio buttons within a radio button field that
	 * use the same value for the on state will turn on and off in unison.
	 */
	public static final int FLAG_BUTTON_RADIOSINUNISON = 0x200;

	/** It indicates the editable field may include multiple lines of text. */
	public static final int FLAG_TEXT_MULTILINE = 0x100;

	/** It indicates the text field should not scroll. */
	public static final int FLAG_TEXT_DONOTSCROLL = 0x400;

	/** It indicates the field is intended for entering a secure password. */
	public static final int FLAG_TEXT_PASSWORD = 0x200;

	/** It indicates this field is a comb field. */
	public static final int FLAG_TEXT_COMB = 0x800;

	/** It indicates more than one option of the choice field may be selected. */
	public static final int FLAG_CHOICE_MULTISELECT = 0x100;

	/** It indicates the combo box includes an editable text box. */
	public static final int FLAG_COMBO_EDIT = 0x100;

	/** The text is left-justified. */
	public static final int ALIGNMENT_LEFT = 0;

	/** The text is centered. */
	public static final int ALIGNMENT_CENTER = 1;

	/** The text is right-justified. */
	public static final int ALIGNMENT_RIGHT = 2;

	/**
	 * It indicates the action of this trigger is executed when the user
	 * presses a key.
	 */
	public static final int TRIGGER_FORMFIELD_KS = 0;

	/** It indicates the action of this trigger is done before the field is formatted. */
	public static final int TRIGGER_FORMFIELD_WF = 1;

	/** It indicates the action of this trigger is done when the value is to be validated. */
	public static final int TRIGGER_FORMFIELD_WV = 2;

	/**
	 * It indicates the action of this trigger is only done when the field value is calculated.
	 */
	public static final int TRIGGER_FORMFIELD_FC = 3;

	/** This class describes an item for combo/list box field. */
	public static class ChoiceOption {
		/** An exported value. */
		public String optionValue = null;

		/** A name to be displayed in the options list. */
		public String optionLabel = null;

		/**
		 * Indicate whether the option is selected or not selected. If
		 * <code>true</code>, it means the option is selected;
		 * <code>false</code> means the option is not selected.
		 */
		public boolean selected = false;

		/**
		 * Indicate whether the option is default selected or not. If
		 * <code>true</code>, it means the option is default selected;
		 * <code>false</code> means the option is not default selected.
		 */
		public boolean defaultSelected = false;
	}

	/** This class describes the form key stroke event. */
	public static class KeyStrokeEvent {

		/**
		 * The current value of the field. It is replaced by
		 * {@link PDFFormField#validateKeyStrokeEvent}.
		 */
		public String currentValue = null;

		/** The key input value when the user inputs the key stroke. */
		public String inputValue = null;

		/**
		 * The start pos of user's selection of field. It must be assigned
		 * before calling {@link PDFFormField#validateKeyStrokeEvent}.
		 */
		public int start = 0;

		/**
		 * The end pos of user's selection of field. It must be assigned
		 * before calling {@link PDFFormField#validateKeyStrokeEvent}.
		 */
		public int end = 0;

		/** Whether the value will be committed. */
		public boolean willCommit = false;
	}
}
