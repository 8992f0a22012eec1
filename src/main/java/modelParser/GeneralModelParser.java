package modelParser;

import java.util.List;

/** Interface for a generic parser which has to be implemented for correct parsers.
 * 
 *
 */
public interface GeneralModelParser {
	/** Get all available packages recursively.
	 * 
	 * @param file Input file.
	 * @return Array of string representing all available packages.
	 */
	public abstract String[] getPackages(String file);

	/** Get all CSD within a specified package
	 * 
	 * @param file Input File
	 * @param pName Package name.
	 * @param pkgPath Path to packages.
	 * @return Array of strings representing all CSDs.
	 */
	public abstract String[] getCSDs(String file, String pName, List<String> pkgPath);

	/** Get all UCDs within a specified package
	 * 
	 * @param file Input File
	 * @param pName Package name.
	 * @param pkgPath Path to packages.
	 * @return Array of strings representing all UCDs.
	 */
	public abstract String[] getUCDs(String file, String pName, List<String> pkgPath);

}
