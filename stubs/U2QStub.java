/*
 * STAND-IN for the U2Q converter jar and the simulator it generates for, which cannot be had here
 * (see README.md). It does only what lorrovex's RunThread calls, from the arguments it is given:
 *   generation: -model F -toppkg P -topcsd D -rpkg P -rcsd D -ucdpkg P -ucd A,B -qnc C
 *               -evredirect F -profile P -dest DIR -vm -o [extra "-name value" pairs]
 *               reads the model and writes into DIR the scripts lincompile and linrun_UmlModel,
 *               UmlModel_Opp.ini (extra pairs become "**.name = value" lines), qnelement.obj and
 *               the generated UmlModel.ned, .cc and .h;
 *   report:     -R -F output.txt -format html -out output.html -o
 * The scripts call this jar again: "-compile [CmdEnv]" builds the UmlModel launcher for the GUI
 * or the command-line environment, "-simulate ENV" runs the simulation into output.txt.
 */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class U2QStub {

	private static final List<String> GENERATION = Arrays.asList("-model", "-toppkg", "-topcsd",
			"-rpkg", "-rcsd", "-ucdpkg", "-ucd", "-qnc", "-evredirect", "-profile", "-dest", "-vm", "-o");

	public static void main(String[] args) throws Exception {
		Map<String, String> opt = new LinkedHashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
			opt.put(args[i], hasValue ? args[++i] : "");
		}
		try {
			if (opt.containsKey("-R")) {
				report(opt);
			} else if (opt.containsKey("-compile")) {
				compile("CmdEnv".equals(opt.get("-compile")) ? "Cmdenv" : "Tkenv");
			} else if (opt.containsKey("-simulate")) {
				simulate(opt.get("-simulate"));
			} else {
				generate(opt);
			}
		} catch (IOException e) {
			System.out.println("U2Q: " + e.getMessage());
			System.exit(1);
		}
	}

	private static void generate(Map<String, String> opt) throws Exception {
		File model = new File(opt.getOrDefault("-model", ""));
		if (!model.isFile()) {
			throw new IOException("model file not found: " + model);
		}
		File dest = new File(opt.getOrDefault("-dest", ""));
		if (!dest.isDirectory()) {
			throw new IOException("destination folder not found: " + dest);
		}
		Set<String> names = new HashSet<String>();
		NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(model)
				.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			names.add(((Element) all.item(i)).getAttribute("Name"));
		}
		List<String> useCases = new ArrayList<String>();
		for (String useCase : opt.getOrDefault("-ucd", "").split(",")) {
			if (!useCase.isEmpty()) {
				useCases.add(useCase);
			}
		}
		List<String> diagrams = new ArrayList<String>(useCases);
		diagrams.add(opt.getOrDefault("-topcsd", ""));
		diagrams.add(opt.getOrDefault("-rcsd", ""));
		for (String diagram : diagrams) {
			if (!names.contains(diagram)) {
				throw new IOException("diagram '" + diagram + "' is not in " + model);
			}
		}
		System.out.println("Converting " + model + " with " + opt.get("-qnc") + ", profile "
				+ opt.get("-profile") + ": " + useCases.size() + " use cases");

		Properties qn = new Properties();
		qn.setProperty("top", opt.get("-toppkg") + "." + opt.get("-topcsd"));
		qn.setProperty("root", opt.get("-rpkg") + "." + opt.get("-rcsd"));
		qn.setProperty("useCases", String.join(",", useCases));
		qn.setProperty("events", opt.getOrDefault("-evredirect", "events.txt"));
		try (FileWriter out = new FileWriter(new File(dest, "qnelement.obj"))) {
			qn.store(out, "queueing network elements of " + model);
		}
		StringBuilder ned = new StringBuilder("network UmlModel {\n  submodules:\n");
		StringBuilder cc = new StringBuilder("#include \"UmlModel.h\"\n");
		for (String useCase : useCases) {
			ned.append("    ").append(useCase).append(": UseCaseSource;\n");
			cc.append("Define_Module(").append(useCase).append(");\n");
		}
		write(new File(dest, "UmlModel.ned"), ned.append("}\n").toString());
		write(new File(dest, "UmlModel.cc"), cc.toString());
		write(new File(dest, "UmlModel.h"), "// modules of " + qn.getProperty("root") + "\n");

		StringBuilder ini = new StringBuilder("[General]\nnetwork = UmlModel\n**.simLength = 0\n");
		for (Map.Entry<String, String> extra : opt.entrySet()) {
			if (!GENERATION.contains(extra.getKey())) {
				ini.append("**.").append(extra.getKey().substring(1)).append(" = ").append(extra.getValue()).append('\n');
			}
		}
		write(new File(dest, "UmlModel_Opp.ini"), ini.append("**.profile = ").append(opt.get("-profile")).append('\n').toString());
		script(new File(dest, "lincompile"), launch("-compile"));
		script(new File(dest, "linrun_UmlModel"), "./UmlModel");
	}

	private static void compile(String environment) throws Exception {
		for (String source : new String[] { "UmlModel.ned", "UmlModel.cc", "UmlModel.h" }) {
			if (!new File(source).isFile()) {
				throw new IOException("generated source missing: " + source);
			}
		}
		script(new File("UmlModel"), launch("-simulate " + environment));
		System.out.println("Built UmlModel for " + environment);
	}

	/** Runs every use case as a single-server queue over simLength seconds. */
	private static void simulate(String environment) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String line : Files.readAllLines(new File("UmlModel_Opp.ini").toPath())) {
			if (line.startsWith("**.") && line.contains("=")) {
				params.put(line.substring(3, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		double simLength = Double.parseDouble(params.get("simLength"));
		if (simLength <= 0) {
			throw new IOException("simLength must be positive, is " + simLength);
		}
		Properties qn = new Properties();
		try (FileReader in = new FileReader("qnelement.obj")) {
			qn.load(in);
		}
		Random random = new Random(Long.parseLong(params.getOrDefault("seed", "1")));
		StringBuilder out = new StringBuilder("network: " + qn.getProperty("root") + "\nenvironment: "
				+ environment + "\nsimLength: " + simLength + "\n");
		try (PrintWriter events = new PrintWriter(new FileWriter(qn.getProperty("events")))) {
			for (String useCase : qn.getProperty("useCases").split(",")) {
				double time = 0, free = 0, busy = 0, response = 0;
				int served = 0;
				while ((time -= 2 * Math.log(1 - random.nextDouble())) < simLength) {
					double service = -Math.log(1 - random.nextDouble());
					free = Math.max(time, free) + service;
					busy += service;
					response += free - time;
					served++;
					events.printf("%.3f %s%n", time, useCase);
				}
				out.append(String.format("%s: served %d, mean response %.3f s, utilization %.3f%n", useCase,
						served, served == 0 ? 0 : response / served, busy / simLength));
			}
		}
		write(new File("output.txt"), out.toString());
		System.out.println("Simulated " + simLength + " s in " + environment);
	}

	private static void report(Map<String, String> opt) throws Exception {
		if (!"html".equals(opt.get("-format"))) {
			throw new IOException("unsupported format: " + opt.get("-format"));
		}
		StringBuilder html = new StringBuilder("<html><head><title>U2Q simulation results</title></head>"
				+ "<body><h1>Simulation results</h1><table border=\"1\">\n");
		for (String line : Files.readAllLines(new File(opt.getOrDefault("-F", "")).toPath())) {
			String[] cell = line.split(": ", 2);
			html.append("<tr><td>").append(cell[0]).append("</td><td>").append(cell.length > 1 ? cell[1] : "")
					.append("</td></tr>\n");
		}
		write(new File(opt.getOrDefault("-out", "output.html")), html.append("</table></body></html>\n").toString());
		System.out.println("Report written to " + opt.get("-out"));
	}

	/** The command that runs this jar again with the given arguments. */
	private static String launch(String args) throws Exception {
		File jar = new File(U2QStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return "\"" + new File(System.getProperty("java.home"), "bin/java") + "\" -cp \"" + jar + "\" U2QStub " + args;
	}

	private static void script(File file, String command) throws IOException {
		write(file, "#!/bin/sh\ncd \"$(dirname \"$0\")\"\nexec " + command + " \"$@\"\n");
		file.setExecutable(true);
	}

	private static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes());
	}
}
