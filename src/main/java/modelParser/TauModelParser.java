/*
 * Reads a Tau UML model XML file with JDOM and answers name queries with XPath. getPackages parses
 * the file, keeps the document and a namespace bound to the root's namespace URI, and returns
 * every Package as a dotted path. getCSDs and getUCDs do not parse anything; they search the
 * document left by the last successful getPackages call, so that call must come first. Each
 * element's package path is rebuilt by looking up its Package ancestors through its Guid.
 */
package modelParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/** Parser for Tau models.
 * 
 *
 */
public class TauModelParser implements GeneralModelParser {

	/**
	 * Bound to whatever namespace URI the parsed root uses, so the "u2name:" prefix in every query
	 * matches that file's elements.
	 */
	private Namespace u2name = null;
	/**
	 * Shared by all queries; null until a parse succeeds, and reset to null when one fails.
	 */
	private Document doc = null;

	public TauModelParser() {
	}

	@Override
	public String[] getCSDs(String file, String pName, List<String> pkgPath) {
		// Class structure diagrams are stored as ArchitectureDiagram elements.
		return getElements("ArchitectureDiagram", file, pName, pkgPath);
	}

	/**
	 * Joins the names of the node's Package ancestors, and optionally its own name, into a dotted
	 * path; returns null when the result would be empty.
	 */
	private String getCompletePkgPath(Element node, boolean addRoot) {
		String path = null;
		try {
			// Set before the query so that a JDOMException still leaves a non-null path for the
			// length check below.
			path = "";
			XPath xElements = XPath
					.newInstance("//u2name:*[@Guid='"
							+ node.getAttributeValue("Guid")
							+ "']/ancestor::u2name:Package");
			xElements.addNamespace(u2name);
			List packages = xElements.selectNodes(doc);
			Iterator packagesIt = packages.iterator();

			while (packagesIt.hasNext()) {
				Element element = (Element) packagesIt.next();
				path += "." + element.getAttributeValue("Name");
			}
			if (addRoot) {
				path += "." + node.getAttributeValue("Name");
			}

		} catch (JDOMException e) {
			e.printStackTrace();
		}

		// Every name is added with a leading dot, so ".A.B" becomes "A.B".
		if (path.length() > 0) {
			return path.substring(1);
		} else {
			return null;
		}
	}

	/**
	 * Returns true when the file exists and was parsed. If parsing fails, doc is cleared, so no
	 * earlier model is used, and false is returned.
	 */
	private boolean initParser(String file) {
		if (file != null) {
			if ((new File(file)).isFile()) {
				SAXBuilder builder = new SAXBuilder();
				Element root;
				doc = null;
				try {
					doc = builder.build(new File(file));
					root = doc.getRootElement();
					// Binding the prefix to the root's own URI lets the queries work whichever
					// namespace the model declares.
					u2name = Namespace.getNamespace("u2name", root
							.getNamespaceURI());
					return true;
				} catch (JDOMException e) {
					System.out
							.println("JDOMException while initializing Tau Parser, file: "
									+ file);
					e.printStackTrace();
				} catch (IOException e) {
					System.out
							.println("IOException while initializing Tau Parser, file: "
									+ file);
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	@Override
	public String[] getPackages(String file) {
		String[] pcks = null;
		if (file != null) {
			try {
				if (!initParser(file)) {
					return null;
				}
				XPath xElements = XPath.newInstance("//u2name:Package");
				xElements.addNamespace(u2name);
				List packages = xElements.selectNodes(doc); // Retrieve all
															// Package-Elements
															// in the tree

				// put package names in string array
				if (packages != null) {
					pcks = new String[packages.size()];
					int i = 0;
					Iterator packagesIt = packages.iterator();
					while (packagesIt.hasNext()) {
						Element pkg = (Element) packagesIt.next();
						// The package's own name is included, so the array holds paths like "A.B"
						// rather than bare names.
						pcks[i] = getCompletePkgPath(pkg, true);
						i++;
					}

				}
			} catch (JDOMException e) {
				System.out.println("JDOMException in parsePackages");
				e.printStackTrace();
			}
		}
		return pcks;
	}

	private String[] getElements(String xmlType, String file, String pName,
			List<String> pkgPath) {
		String[] names = null;
		// pkgPath is emptied even when null is returned, so callers never see entries from an
		// earlier query.
		pkgPath.clear();

		if (pName != null) {
			// The file argument is not parsed here and is used only in the error message.
			if ((doc != null) && (u2name != null)) {
				try {
					XPath xElements = XPath.newInstance("//u2name:"
							+ xmlType);
					xElements.addNamespace(u2name);
					List elements = xElements.selectNodes(doc); // Retrieve all
																// elements of
																// the given type
					if (elements != null) {
						// put element names in string array
						List<String> nameList = new ArrayList<String>();
						Iterator elementsIt = elements.iterator();
						String fullPkPath = null;
						while (elementsIt.hasNext()) {
							Element element = (Element) elementsIt
									.next();
							fullPkPath = getCompletePkgPath(element,
									false);
							// The package itself or one nested in it, so pName "A" matches "A" and
							// "A.X" but not "AB" or "Base.A".
							if (fullPkPath != null
									&& (fullPkPath.equals(pName) || fullPkPath
											.startsWith(pName + "."))) { // package name
																		// found
								nameList.add(element
										.getAttributeValue("Name"));
								// Added in step with nameList, so pkgPath.get(i) is the package of
								// names[i].
								pkgPath.add(fullPkPath);

							}
						}
						// When nothing matches, null is returned instead of an empty array.
						if (nameList.size() != 0) { // at least one matching
													// element found
							names = new String[nameList.size()];
							for (int i = 0; i < nameList.size(); i++) {
								names[i] = nameList.get(i);
							}
						}
					}
				} catch (JDOMException e) {
					System.out
							.println("JDOMException TauParser getCSD, file: "
									+ file);
					e.printStackTrace();
				}
			}
		}

		return names;
	}

	@Override
	public String[] getUCDs(String file, String pName, List<String> pkgPath) {
		// Use case diagrams are matched the same way as CSDs, through the UseCaseDiagram element
		// type.
		return getElements("UseCaseDiagram", file, pName, pkgPath);
	}

}
