package com.bea.workshop.common.ast;

import com.bea.workshop.common.util.StringUtil;
import com.bea.workshop.common.util.jdt.JavaUtil;
import com.bea.workshop.common.util.logging.LoggingService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.CharOperation;

/**
 * Generates field names that follow the project's field prefix and suffix settings and avoid names
 * already in use.
 */
public abstract class ElementNamingHelper {
	
	IJavaProject _javaProject;

	public static ElementNamingHelper create(IType type) {
		assert (type != null);
		return new ITypeElementNamingHelper(type);
	}

	/**
	 * Private, so only the nested subclass can extend this class; instances come from create.
	 */
	private ElementNamingHelper(IJavaProject javaProject) {
		_javaProject = javaProject;
	}

	public String getFieldName(String baseName) {
		return getFieldName(baseName, new HashSet<String>());
	}
	
    /**
     * Generates a field name from a {@code baseName}.  As much as possible, this
     * will honor the prefix and/or suffix that are defined in the code formatting
     * settings.
     * @param baseName a base name to use to generate the field name
     * @param excluded a set of field names that are already in use, and therefore not
     *          available.  This set is modified to include the existing field names.
     * @return the name of the field, based on the provided {@code baseName}
     * @throws IllegalArgumentException if no number appended to {@code baseName} gives a valid
     *          identifier, e.g. a base name starting with a digit and no prefix
     */
	public String getFieldName(String baseName, Collection<String> excluded) {
		Map options = _javaProject.getOptions(true);
		String prefix = getFirstValue((String) options
				.get("org.eclipse.jdt.core.codeComplete.fieldPrefixes")); //$NON-NLS-1$
		String suffix = getFirstValue((String) options
				.get("org.eclipse.jdt.core.codeComplete.fieldSuffixes")); //$NON-NLS-1$
		// The caller's collection gains the type's existing field names, but not the name
		// returned.
		excluded.addAll(getExistingFieldNames());

        String name = null;
		int i = 0;
		// Tries the bare name first, then appends 1, 2, and so on. With prefix "_" and base
		// "count", the tries are "_count", "_count1", "_count2". Stops only at a name that is free
		// and is a valid identifier; a numbered name that is not valid never becomes valid.
		do {
			name = generateName(baseName, i++, prefix, suffix);
			if (i > 1 && !JavaUtil.isIdentifier(name)) {
				throw new IllegalArgumentException("No valid field name from: " + baseName); //$NON-NLS-1$
			}
		} while (excluded.contains(name) || !JavaUtil.isIdentifier(name));
		return name;
	}

	protected abstract Set<String> getExistingFieldNames();

	private String generateName(String base, int count, String prefix,
			String suffix) {
		StringBuilder sb = new StringBuilder();
		if (prefix != null) {
			sb.append(prefix);
		}
		sb.append(base);
		if (count > 0) {
			sb.append(count);
		}
		if (suffix != null) {
			sb.append(suffix);
		}
		return sb.toString();
	}

	/**
	 * Returns the first entry of a comma-separated list after trimming, e.g. "_, m" gives "_".
	 * Null or empty input gives null.
	 */
	private String getFirstValue(String stringValue) {
		String first = null;
		if (!StringUtil.isEmpty(stringValue)) {
			char[][] values = CharOperation.splitAndTrimOn(',',
					stringValue.toCharArray());
			first = new String(values[0]);
		}

		return first;
	}

	private static class ITypeElementNamingHelper extends ElementNamingHelper {
		private IType _type;

		private ITypeElementNamingHelper(IType type) {
			super(type.getJavaProject());
			_type = type;
		}

		@Override
        protected Set<String> getExistingFieldNames() {
            Set<String> existingFieldNames = new HashSet<String>();
			try {
				IField[] fields = _type.getFields();
				for (IField field : fields) {
					existingFieldNames.add(field.getElementName());
				}
			} catch (JavaModelException jme) {
				// getFields failed, so an empty set is returned and no existing field is excluded.
				LoggingService.logFatal(CommonAstPlugin.getDefault(), jme);
			}
			return existingFieldNames;
		}
	}

}
