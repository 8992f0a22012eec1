/*
 * Edits the settings of one scenario and saves them in the plugin's preference store, under keys
 * made of a fixed prefix plus the scenario index. The constructor chooses either a new scenario
 * (index -1) or a stored one. createDialogArea builds the widgets and, for a stored scenario,
 * calls fillValues to reload them; okPressed assigns an index if none is set yet and then
 * storeValues writes every field back. The model parser turns the chosen model file into package
 * names, and a package into CSD and use-case names. It also fills path lists that must stay
 * index-aligned with the combo and list items. Use cases are moved between an available list and a
 * selected list, and the selected names are stored as one comma-separated string.
 */
package lorrovex.dialogs;

import java.util.ArrayList;
import java.util.Arrays;

import modelParser.GeneralModelParser;
import modelParser.TauModelParser;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import lorrovex.Activator;
import lorrovex.preferences.ScenarioPreferenceResource;

public class ConfigureDialog extends TitleAreaDialog {
	/**
	 * Filter passed to the model-file chooser, so the open dialog offers only files matching this
	 * pattern.
	 */
	private final String[] modelFileExt = { "*.u2" };
	private final String[] annoProfiles = { "SPT", "MARTE" };
	private final String[] u2qConverters = { "OmnetPPConverter" };
	/**
	 * -1 marks a scenario that has no index in the store yet; any other value is the suffix of
	 * every preference key this dialog reads and writes.
	 */
	private int scenarioIndex;

	private Text outputDirText;
	private Text scenarioText;
	private Text modelFileText;
	private Text simTimeText;
	private Text warningTreshText;
	private Text criticalTreshText;
	private Text addParameters;
	private Combo profileCombo;
	private Combo converterCombo;
	private Combo topCsdPkgCombo;
	private Combo topCsdCombo;
	private Combo rootCsdPkgCombo;
	private Combo rootCsdCombo;
	private Combo ucdPkgCombo;

	/**
	 * Shared source for all package, CSD and use-case names. Each update method parses the current
	 * text of modelFileText again, so typing in that field changes what later updates read.
	 */
	private GeneralModelParser modelParser;

	/**
	 * allUCDList holds the use cases that can still be picked and selUCDList those already chosen;
	 * ucdAllPaths and ucdSelPaths hold their paths at the same positions.
	 */
	private List allUCDList;
	private List selUCDList;

	/**
	 * The selection listeners read these lists by combo index, so entry i must belong to item i of
	 * the matching combo or list.
	 */
	private java.util.List<String> topCSDPaths = null;
	private java.util.List<String> rootCSDPaths = null;
	private java.util.List<String> ucdAllPaths = null;
	private java.util.List<String> ucdSelPaths = null;

	/**
	 * Path that every chosen use case must share; addSelectedUsecases compares it with ucdAllPaths
	 * entries, and it is reset once the selected list is empty.
	 */
	private String ucdRealPackage = null;

	/**
	 * Opens the dialog for a new scenario; its index is assigned only when OK is pressed.
	 */
	public ConfigureDialog(final Shell shell) {
		super(shell);
		this.initializeElements();
		this.scenarioIndex = -1;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("U2Q");
	}

	/**
	 * Opens the dialog for the stored scenario at index, whose values createDialogArea loads
	 * through fillValues.
	 */
	public ConfigureDialog(final Shell shell, final int index) {
		super(shell);
		this.initializeElements();
		this.scenarioIndex = index;
	}

	/**
	 * Both constructors call this before the widgets exist, so the path lists are never null when
	 * a listener or update method uses them.
	 */
	private void initializeElements() {
		this.modelParser = new TauModelParser();

		this.topCSDPaths = new ArrayList<String>();
		this.rootCSDPaths = new ArrayList<String>();
		this.ucdAllPaths = new ArrayList<String>();
		this.ucdSelPaths = new ArrayList<String>();
	}

	/**
	 * A new scenario gets its index from addNewItem here, so storeValues always writes under a
	 * real index and never under the -1 suffix.
	 */
	@Override
	public void okPressed() {
		final ScenarioPreferenceResource spr = new ScenarioPreferenceResource();

		if (this.scenarioIndex == -1) {
			this.scenarioIndex = spr.addNewItem();
		}

		spr.updateLastChanged(this.scenarioIndex);

		// Must run before super.okPressed, because that closes the dialog and disposes the widgets
		// whose text storeValues reads.
		this.storeValues();

		super.okPressed();
	}


	@Override
	public void create() {
		super.create();
		this.setTitle("Configure Scenario");
	}

	/**
	 * Needs all widgets built, so it runs only at the end of createDialogArea. Each key is the
	 * prefix plus the index; for index 3 the simulation time is read from "simTimePrefix3".
	 */
	private void fillValues() {
		final IPreferenceStore store = Activator.getDefault()
				.getPreferenceStore();
		this.scenarioText.setText(store.getString("scenarioNamePrefix"
				+ this.scenarioIndex));
		this.outputDirText.setText(store.getString("outputDirPrefix"
				+ this.scenarioIndex));
		this.modelFileText.setText(store.getString("modelFilePrefix"
				+ this.scenarioIndex));
		this.simTimeText.setText(store.getString("simTimePrefix"
				+ this.scenarioIndex));
		this.warningTreshText.setText(store.getString("warnTreshPrefix"
				+ this.scenarioIndex));
		this.criticalTreshText.setText(store.getString("criticalTreshPrefix"
				+ this.scenarioIndex));
		this.addParameters.setText(store.getString("additionalParamsPrefix"
				+ this.scenarioIndex));

		// The combos are filled from the model file before their stored text is applied, so a
		// stored name can match an item in the read-only combos. If the file gives no packages,
		// the combos and use cases stay empty.
		if (this.updateModelFile()) {
			this.profileCombo.setText(store.getString("annoProfilePrefix"
					+ this.scenarioIndex));
			this.converterCombo.setText(store.getString("u2qConverter"
					+ this.scenarioIndex));

			this.topCsdPkgCombo.setText(store.getString("topCsdPkgPrefix"
					+ this.scenarioIndex));
			// The CSD combo is refilled for the stored package before its stored CSD name is set;
			// with the reverse order that name would have no item to match.
			this.updateCSDElements(this.topCsdCombo, store
					.getString("topCsdPkgPrefix" + this.scenarioIndex),
					topCSDPaths);
			this.topCsdCombo.setText(store.getString("topCsdPrefix"
					+ this.scenarioIndex));

			this.rootCsdPkgCombo.setText(store.getString("rootCsdPkgPrefix"
					+ this.scenarioIndex));
			this.updateCSDElements(this.rootCsdCombo, store
					.getString("rootCsdPkgPrefix" + this.scenarioIndex),
					rootCSDPaths);
			this.rootCsdCombo.setText(store.getString("rootCsdPrefix"
					+ this.scenarioIndex));

			this.ucdPkgCombo.setText(store.getString("ucdPkgPrefix"
					+ this.scenarioIndex));
			// The stored package is also used to load the available use cases, which clears any
			// earlier selection before the stored names are reselected.
			this.ucdRealPackage = store.getString("ucdPkgPrefix"
					+ this.scenarioIndex);
			this.updateUcdElements(this.ucdRealPackage);
			final String usecaseStr = store.getString("ucdsPrefix"
					+ this.scenarioIndex);
			// Skipping an empty string avoids splitting it into one empty name. Otherwise the
			// stored names are selected in allUCDList and then moved across as if Add had been
			// pressed.
			if (usecaseStr.length() > 0) {
				this.allUCDList.setSelection(usecaseStr.split(","));
				this.addSelectedUsecases();
			}
		}
	}

	/**
	 * Writes every field under prefix plus scenarioIndex, using the same keys fillValues reads.
	 * The CSD and use-case path lists are not stored; they are rebuilt from the model file on
	 * reload.
	 */
	private void storeValues() {
		final IPreferenceStore store = Activator.getDefault()
				.getPreferenceStore();
		store.setValue("scenarioNamePrefix" + this.scenarioIndex,
				this.scenarioText.getText());
		store.setValue("outputDirPrefix" + this.scenarioIndex,
				this.outputDirText.getText());
		store.setValue("modelFilePrefix" + this.scenarioIndex,
				this.modelFileText.getText());
		store.setValue("simTimePrefix" + this.scenarioIndex,
				this.simTimeText.getText());
		store.setValue("warnTreshPrefix" + this.scenarioIndex,
				this.warningTreshText.getText());
		store.setValue("criticalTreshPrefix" + this.scenarioIndex,
				this.criticalTreshText.getText());
		store.setValue("additionalParamsPrefix" + this.scenarioIndex,
				this.addParameters.getText());

		store.setValue("annoProfilePrefix" + this.scenarioIndex,
				this.profileCombo.getText());
		store.setValue("u2qConverter" + this.scenarioIndex,
				this.converterCombo.getText());

		store.setValue("topCsdPkgPrefix" + this.scenarioIndex,
				this.topCsdPkgCombo.getText());
		store.setValue("topCsdPrefix" + this.scenarioIndex,
				this.topCsdCombo.getText());

		store.setValue("rootCsdPkgPrefix" + this.scenarioIndex,
				this.rootCsdPkgCombo.getText());
		store.setValue("rootCsdPrefix" + this.scenarioIndex,
				this.rootCsdCombo.getText());

		store.setValue("ucdPkgPrefix" + this.scenarioIndex,
				this.ucdPkgCombo.getText());
		// Example: items Login and Pay give "[Login, Pay]", which becomes "Login,Pay". An empty
		// list gives "[]" and stores an empty string, which fillValues skips.
		String selUsecases = Arrays.toString(this.selUCDList.getItems());

		// strip the brackets and the spaces after the commas to get a comma separated list; spaces
		// inside a use-case name stay, so fillValues finds the item again
		selUsecases = selUsecases.substring(1, selUsecases.indexOf("]"))
				.replace(", ", ",");
		store.setValue("ucdsPrefix" + this.scenarioIndex, selUsecases);

	}

	/**
	 * Moves the selected available use cases to the chosen list, together with their paths. Used
	 * by the Add button and by fillValues.
	 */
	private void addSelectedUsecases() {
		final int[] sel = this.allUCDList.getSelectionIndices();

		if (sel.length == 0) {
			return;
		}

		int offset = 0;

		// Sorting puts the indices in ascending order, which the offset arithmetic below depends
		// on.
		Arrays.sort(sel);

		// When nothing is chosen yet, the first selected item fixes the path; later adds accept
		// only items with that same path.
		if (this.selUCDList.getItemCount() == 0) {
			this.ucdRealPackage = this.ucdAllPaths.get(sel[0]);
		}

		// only use cases from the same package as the first selected one are moved
		for (final int index : sel) {

			// Each removal shifts the later items one place left, and offset makes up for it.
			// Example: selection {1,3} in [A,B,C,D] moves B at 1+0, leaving [A,C,D], then D at
			// 3-1=2. An item whose path does not match stays in place and leaves offset unchanged.
			if (this.ucdRealPackage.equals(this.ucdAllPaths.get(index+offset))) {
				this.ucdSelPaths.add(this.ucdAllPaths.get(index + offset));
				this.selUCDList.add(this.allUCDList.getItem(index + offset));
				this.ucdAllPaths.remove(index + offset);
				this.allUCDList.remove(index + offset);
				offset--;
			}
		}

		this.selUCDList.update();
		this.allUCDList.update();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Four-column grid. Each row is a label with a control spanning three columns, or a label,
		// a field spanning two and a "..." button, or two label/control pairs.
		final Composite gpane = new Composite(parent, SWT.NONE);
		gpane.setLayoutData(new GridData(SWT.FILL));

		GridLayout gl = new GridLayout();
		gl.numColumns = 4;
		gl.marginWidth = 5;
		gpane.setLayout(gl);

		final Label scenarioLabel = new Label(gpane, SWT.NONE);
		final GridData scenarioLabelGD = new GridData();
		scenarioLabelGD.horizontalSpan = 1;
		scenarioLabel.setLayoutData(scenarioLabelGD);
		scenarioLabel.setText("Scenario Name:");

		this.scenarioText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		final GridData scenarioTextGD = new GridData(GridData.FILL_HORIZONTAL);
		scenarioTextGD.horizontalSpan = 3;
		this.scenarioText.setLayoutData(scenarioTextGD);
		this.scenarioText.setText("");

		final Label modelFile = new Label(gpane, SWT.NONE);
		final GridData modelFileGD = new GridData();
		modelFile.setLayoutData(modelFileGD);
		modelFile.setText("Model File:");

		this.modelFileText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		final GridData modelFileTextGD = new GridData(GridData.FILL_HORIZONTAL);
		modelFileTextGD.horizontalSpan = 2;
		modelFileTextGD.grabExcessHorizontalSpace = true;
		this.modelFileText.setText("");
		this.modelFileText.setLayoutData(modelFileTextGD);

		final Button modelFileButton = new Button(gpane, SWT.BORDER | SWT.PUSH);
		final GridData modelFileButtonGD = new GridData();
		modelFileButtonGD.horizontalSpan = 1;
		modelFileButtonGD.horizontalAlignment = SWT.LEFT;
		modelFileButton.setText("...");
		modelFileButton.setLayoutData(modelFileButtonGD);
		// After a file is chosen, updateModelFile reloads the package combos and clears both
		// use-case lists.
		modelFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final FileDialog fDialog = new FileDialog(
						ConfigureDialog.this.getShell(), SWT.OPEN);
				fDialog.setFilterExtensions(ConfigureDialog.this.modelFileExt);
				final String modelFile = fDialog.open();
				if (modelFile != null) {
					ConfigureDialog.this.setModelFileText(modelFile);
					ConfigureDialog.this.updateModelFile();
				}
			}
		});

		final Label outputDirLabel = new Label(gpane, SWT.NONE);
		final GridData outputDirLabelGD = new GridData();
		outputDirLabel.setText("Output Directory:");
		outputDirLabel.setLayoutData(outputDirLabelGD);

		this.outputDirText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		final GridData outputDirTextGD = new GridData(GridData.FILL_HORIZONTAL);
		outputDirTextGD.horizontalSpan = 2;
		outputDirTextGD.grabExcessHorizontalSpace = true;
		this.outputDirText.setText("");
		this.outputDirText.setLayoutData(outputDirTextGD);

		final Button dirButton = new Button(gpane, SWT.BORDER | SWT.PUSH);
		final GridData dirButtonGD = new GridData();
		dirButton.setText("...");
		dirButton.setLayoutData(dirButtonGD);
		dirButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final DirectoryDialog dDialog = new DirectoryDialog(
						ConfigureDialog.this.getShell());
				final String dir = dDialog.open();
				if (dir != null) {
					ConfigureDialog.this.setOutputDirText(dir);
				}
			}
		});

		final Label converterLabel = new Label(gpane, SWT.NONE);
		final GridData converterLabelGD = new GridData();
		converterLabel.setText("U2Q Converter");
		converterLabel.setLayoutData(converterLabelGD);

		this.converterCombo = new Combo(gpane, SWT.READ_ONLY);
		final GridData converterComboGD = new GridData(GridData.FILL_HORIZONTAL);
		converterComboGD.horizontalSpan = 3;
		this.converterCombo.setLayoutData(converterComboGD);
		this.converterCombo.setItems(this.u2qConverters);
		// Preselects the first converter, so a new scenario never stores an empty converter name.
		this.converterCombo.select(0);

		// Spans all four columns. topLevelGroup uses this object directly and rootLevelGroup gets
		// a copy, since each control needs its own GridData.
		final GridData groupGD = new GridData(GridData.FILL_HORIZONTAL);
		groupGD.horizontalSpan = 4;

		// Simulation time and profile share one grid row, as do the two thresholds that follow.
		// The texts set here are defaults for a new scenario and are replaced by fillValues for a
		// stored one.
		final Label simTimeLabel = new Label(gpane, SWT.NONE);
		simTimeLabel.setText("Simulation Time:");
		this.simTimeText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		this.simTimeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.simTimeText.setText("1000");

		final Label annoProfile = new Label(gpane, SWT.NONE);
		annoProfile.setText("Profile");
		this.profileCombo = new Combo(gpane, SWT.BORDER | SWT.READ_ONLY);
		this.profileCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.profileCombo.setItems(this.annoProfiles);
		this.profileCombo.select(0);

		final Label wTreshLabel = new Label(gpane, SWT.NONE);
		wTreshLabel.setText("Warning Treshold:");
		this.warningTreshText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		this.warningTreshText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.warningTreshText.setText("66");

		final Label cTreshLabel = new Label(gpane, SWT.NONE);
		cTreshLabel.setText("Critical Treshold:");
		this.criticalTreshText = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		this.criticalTreshText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.criticalTreshText.setText("95");

		/* ****** TOP LEVEL CSD ************** */

		final Group topLevelGroup = new Group(gpane, SWT.NONE);
		topLevelGroup.setLayoutData(groupGD);
		topLevelGroup.setLayout(new GridLayout(4, false));
		topLevelGroup.setText("Top-Level Composite Structure Diagram");

		final Label topPkgLabel = new Label(topLevelGroup, SWT.NONE);
		topPkgLabel.setText("Package:");

		this.topCsdPkgCombo = new Combo(topLevelGroup, SWT.BORDER
				| SWT.READ_ONLY);
		this.topCsdPkgCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Choosing a package loads that package's CSDs into topCsdCombo and refills topCSDPaths.
		this.topCsdPkgCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final int index = ConfigureDialog.this.topCsdPkgCombo
						.getSelectionIndex();

				if (index != -1) {

					ConfigureDialog.this.updateCSDElements(
							ConfigureDialog.this.topCsdCombo,
							ConfigureDialog.this.topCsdPkgCombo.getItem(index),
							ConfigureDialog.this.topCSDPaths);
				}
			}
		});

		final Label topCsdLabel = new Label(topLevelGroup, SWT.NONE);
		topCsdLabel.setText("CSD:");
		this.topCsdCombo = new Combo(topLevelGroup, SWT.BORDER
				| SWT.READ_ONLY);
		this.topCsdCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// topCSDPaths.get(index) assumes the path list has an entry for each CSD item; the package
		// combo text is then set to that CSD's path.
		this.topCsdCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {

				final int index = ConfigureDialog.this.topCsdCombo
						.getSelectionIndex();

				if (index != -1) {
					ConfigureDialog.this.topCsdPkgCombo
							.setText(ConfigureDialog.this.topCSDPaths
									.get(index));
				}

			}
		});

		/* ****** ROOT CSD ************** */
		final Group rootLevelGroup = new Group(gpane, SWT.NONE);
		rootLevelGroup.setLayoutData(GridDataFactory.copyData(groupGD));
		rootLevelGroup.setLayout(new GridLayout(4, false));
		rootLevelGroup.setText("Root Composite Structure Diagram");

		final Label rootPkgLabel = new Label(rootLevelGroup, SWT.NONE);
		rootPkgLabel.setText("Package:");

		this.rootCsdPkgCombo = new Combo(rootLevelGroup, SWT.BORDER
				| SWT.READ_ONLY);
		this.rootCsdPkgCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Same flow as the top-level group, using the root combos and rootCSDPaths.
		this.rootCsdPkgCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final int index = ConfigureDialog.this.rootCsdPkgCombo
						.getSelectionIndex();

				if (index != -1) {
					ConfigureDialog.this.updateCSDElements(
							ConfigureDialog.this.rootCsdCombo,
							ConfigureDialog.this.rootCsdPkgCombo.getItem(index),
							ConfigureDialog.this.rootCSDPaths);
				}
			}
		});

		final Label rootCsdLabel = new Label(rootLevelGroup, SWT.NONE);
		rootCsdLabel.setText("CSD:");
		this.rootCsdCombo = new Combo(rootLevelGroup, SWT.BORDER
				| SWT.READ_ONLY);
		this.rootCsdCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.rootCsdCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {

				final int index = ConfigureDialog.this.rootCsdCombo
						.getSelectionIndex();

				if (index != -1) {
					ConfigureDialog.this.rootCsdPkgCombo
							.setText(ConfigureDialog.this.rootCSDPaths
									.get(index));
				}

			}
		});

		/* ****** USE CASE DIAGRAM ************** */

		final Group ucdGroup = new Group(gpane, SWT.NONE);
		// The group spans two rows and all columns, and its own three columns hold the available
		// list, the Add/Remove buttons and the chosen list.
		final GridData ucdGroupGD = new GridData(GridData.FILL_BOTH);
		ucdGroupGD.verticalSpan = 2;
		ucdGroupGD.horizontalSpan = 4;
		ucdGroup.setLayoutData(ucdGroupGD);
		ucdGroup.setLayout(new GridLayout(3, false));
		ucdGroup.setText("Use Cases");

		final Label ucdPkgLabel = new Label(ucdGroup, SWT.NONE);
		ucdPkgLabel.setText("Package:");
		final GridData ucdPkgLabelGD = new GridData();
		ucdPkgLabelGD.horizontalSpan = 1;
		ucdPkgLabel.setLayoutData(ucdPkgLabelGD);

		this.ucdPkgCombo = new Combo(ucdGroup, SWT.BORDER | SWT.READ_ONLY);
		final GridData ucdPkgComboGD = new GridData(GridData.FILL_HORIZONTAL);
		ucdPkgComboGD.horizontalSpan = 2;
		this.ucdPkgCombo.setLayoutData(ucdPkgComboGD);
		// Switching packages reloads the available use cases and drops the whole current
		// selection.
		this.ucdPkgCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final int index = ConfigureDialog.this.ucdPkgCombo
						.getSelectionIndex();

				if (index != -1) {
					ConfigureDialog.this.updateUcdElements(ConfigureDialog.this.ucdPkgCombo
							.getItem(index));
				}
			}
		});

		this.allUCDList = new List(ucdGroup, SWT.BORDER | SWT.MULTI);

		final GridData listGD = new GridData(SWT.FILL);
		listGD.minimumHeight = 150;
		listGD.heightHint = 150;
		listGD.minimumWidth = 200;
		listGD.widthHint = 200;
		this.allUCDList.setLayoutData(listGD);

		final Composite buttonG = new Composite(ucdGroup, SWT.NONE);
		buttonG.setLayout(new GridLayout(1, false));

		final Button addButton = new Button(buttonG, SWT.BORDER | SWT.PUSH);
		addButton.setText("Add    =>");
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				ConfigureDialog.this.addSelectedUsecases();
			}
		});

		final Button remButton = new Button(buttonG, SWT.BORDER | SWT.PUSH);
		remButton.setText("<= Remove");
		// Mirrors addSelectedUsecases in reverse, with no path check: returned items are appended
		// to the end of allUCDList and ucdAllPaths, and offset makes up for the shifting
		// positions.
		remButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final int[] sel = ConfigureDialog.this.selUCDList
						.getSelectionIndices();

				if (sel.length == 0) {
					return;
				}

				int offset = 0;

				Arrays.sort(sel);

				for (final int index : sel) {
					ConfigureDialog.this.ucdAllPaths
							.add(ConfigureDialog.this.ucdSelPaths.get(index
									+ offset));
					ConfigureDialog.this.allUCDList
							.add(ConfigureDialog.this.selUCDList.getItem(index
									+ offset));
					ConfigureDialog.this.ucdSelPaths.remove(index + offset);
					ConfigureDialog.this.selUCDList.remove(index + offset);
					offset--;
				}
				ConfigureDialog.this.selUCDList.update();
				ConfigureDialog.this.allUCDList.update();
				// With the chosen list empty, the path rule is cleared, so the next Add takes its
				// path from whatever is selected first.
				if (ConfigureDialog.this.selUCDList.getItemCount() == 0) {
					ConfigureDialog.this.ucdRealPackage = "";
				}
			}
		});

		this.selUCDList = new List(ucdGroup, SWT.BORDER | SWT.MULTI);
		// A copy of allUCDList's layout data, so both lists get the same 200x150 size hint; a
		// GridLayout needs its own GridData for each control.
		this.selUCDList.setLayoutData(GridDataFactory.copyData(listGD));

		final Label addParamLabel = new Label(gpane, SWT.NONE);
		final GridData addParamLabelGD = new GridData();
		addParamLabel.setLayoutData(addParamLabelGD);
		addParamLabel.setText("U2Q Parameters:");

		this.addParameters = new Text(gpane, SWT.BORDER | SWT.SINGLE);
		final GridData addParametersGD = new GridData(GridData.FILL_HORIZONTAL);
		addParametersGD.horizontalSpan = 3;

		this.addParameters.setLayoutData(addParametersGD);

		// Runs last, because fillValues writes into widgets that must already exist.
		if (this.scenarioIndex != -1) {
			this.fillValues();
		}

		return gpane;

	}

	public void setOutputDirText(final String text) {
		this.outputDirText.setText(text);
	}

	public void setModelFileText(final String text) {
		this.modelFileText.setText(text);
	}

	/**
	 * Returns true only if the parser yields a package array. In every case the chosen and
	 * available use-case lists and ucdSelPaths are emptied, so no selection survives a model
	 * change.
	 */
	public boolean updateModelFile() {
		final String[] packages = this.modelParser.getPackages(this.modelFileText.getText());
		boolean retVal = false;

		if (packages != null) {
			this.rootCsdPkgCombo.setItems(packages);
			this.topCsdPkgCombo.setItems(packages);
			this.ucdPkgCombo.setItems(packages);
			retVal = true;
		}

		this.selUCDList.removeAll();
		this.allUCDList.removeAll();
		this.ucdSelPaths.clear();

		this.rootCsdPkgCombo.update();
		this.topCsdPkgCombo.update();
		this.ucdPkgCombo.update();

		return retVal;
	}

	/**
	 * Shared by the top-level and root CSD groups. pathList goes to the parser with the package,
	 * and the CSD combo's listener later reads it by item index. A null result leaves the combo
	 * empty.
	 */
	public void updateCSDElements(final Combo combobox, final String pkgpath,
			final java.util.List<String> pathList) {
		final String[] csdEl = this.modelParser
				.getCSDs(this.modelFileText.getText(), pkgpath, pathList);

		if (csdEl != null) {
			combobox.setItems(csdEl);
		} else {
			combobox.removeAll();
		}

		combobox.update();
	}

	/**
	 * Loads the use cases of pkgpath into allUCDList, with ucdAllPaths passed to the parser, then
	 * clears the chosen list and its paths, so the two lists never mix packages from different
	 * loads.
	 */
	public void updateUcdElements(final String pkgpath) {
		final String[] ucds = this.modelParser.getUCDs(this.modelFileText.getText(),
				pkgpath, this.ucdAllPaths);

		if (ucds != null) {
			this.allUCDList.setItems(ucds);
		} else {
			this.allUCDList.removeAll();
		}

		this.selUCDList.removeAll();
		this.ucdSelPaths.clear();

		this.allUCDList.update();
		this.selUCDList.update();
	}

}
