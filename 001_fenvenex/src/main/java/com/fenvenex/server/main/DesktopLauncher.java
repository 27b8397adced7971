package com.fenvenex.server.main;

import com.fenvenex.server.services.ServicesServer;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.desktop.AppReopenedListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class DesktopLauncher {

	private static final String APP_NAME = "FenveNex Remote Adapter";

	/** Data folder; also holds the lock, the instance file and the settings the wizard writes. */
	private static File dataDir;
	private static FileChannel lockChannel;

	/**
	 * What a running copy writes about itself, so a second launch can tell
	 * "this copy is already running" from "another version is running, stop it".
	 */
	private static final String INSTANCE_FILE = "instance.properties";

	/** True when the wizard accepted a password the admin chose. */
	private static boolean chosenPassword = false;

	public static void main(String[] args) throws Exception {

		// Menu bar only - no Dock icon.
		System.setProperty("apple.awt.UIElement", "true");

		// This build's version.
		String version = "1.5.5";

		File bundle = myBundle();

		// -- single instance -------------------------------------------------
		// A lock file in the data folder lets only one copy run at a time.
		dataDir = dataFolder();
		if (!dataDir.exists() && !dataDir.mkdirs()) {
			front();
			JOptionPane.showMessageDialog(null, "Cannot create the data folder:\n" + dataDir, APP_NAME,
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		lockChannel = new RandomAccessFile(new File(dataDir, ".lock"), "rw").getChannel();
		FileLock instanceLock = lockChannel.tryLock();

		if (instanceLock == null) {

			Properties running = readInstance();
			String runningVersion = running.getProperty("version", "");

			// The same version is already running: show its status and quit.
			if (runningVersion.equals(version)) {
				showStatus(running.getProperty("url"), running);
				System.exit(0);
			}

			// With no version in the instance file, the running copy is taken to be older, so the
			// prompt offers an update. Otherwise newer() decides between an update and a change to
			// an older version.
			boolean update = runningVersion.isEmpty() || newer(version, runningVersion);

			if (!confirm((runningVersion.isEmpty() ? "An older copy of " + APP_NAME + " is running."
					: "Version " + runningVersion + " of " + APP_NAME + " is running.") + "\n\n"
					+ "Stop it and " + (update ? "update" : "change") + " to version "
					+ version + "?\nYour settings are kept.",
					update ? "Update" : "Change version")) {
				System.exit(0);
			}

			instanceLock = stopRunning(running);
			if (instanceLock == null) {
				front();
				JOptionPane.showMessageDialog(null, "The running copy did not stop. Quit it from its menu-bar icon "
						+ "and try again.", APP_NAME, JOptionPane.WARNING_MESSAGE);
				System.exit(1);
			}
		}

		// -- settle where we are running from --------------------------------
		// Run from outside Applications: install or update the copy there and
		// launch it instead.
		if (bundle != null && !isInstalledLocation(bundle)) {

			File installed = installedCopy();
			String installedVersion = installed == null ? null : bundleVersion(installed);

			// Release the lock so the launched copy can take it.
			instanceLock.release();

			// An Applications copy is already current: open it and bow out.
			if (installed != null && version.equals(installedVersion)) {
				launch(installed);
				System.exit(0);
			}

			if (!confirm(installed == null
					? "Install " + APP_NAME + " " + version + " in your Applications folder?"
					: "Update " + APP_NAME + " in Applications from version "
							+ installedVersion + " to " + version + "?\nYour settings are kept.",
					installed == null ? "Install" : "Update")) {
				System.exit(0);
			}

			File destination = install(bundle, installed);
			if (destination == null) {
				System.exit(1);
			}
			launch(destination);
			System.exit(0);
		}

		// The setup wizard runs once, before anything is started, and only when
		// there is no configuration yet.
		boolean firstRun = !new File(dataDir, "configuration").exists();
		if (firstRun && !askForSettings()) {
			System.exit(0);
		}

		// -- serve -------------------------------------------------------------
		new Thread(() -> {
			try {
				new RemoteServer(dataDir.getAbsolutePath(), "auto").startServer();
			} catch (Exception e) {
				front();
				JOptionPane.showMessageDialog(null, "The adapter could not start:\n" + e.getMessage(), APP_NAME,
						JOptionPane.ERROR_MESSAGE);
				System.exit(1);
			}
		}, "RemoteServer").start();

		installTrayIcon();

		// Opening the app again shows the status window of this copy.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().addAppEventListener((AppReopenedListener) e -> showStatus(consoleUrl(), null));
			} catch (UnsupportedOperationException ignored) {
			}
		}

		// Wait for the console to listen before showing its address.
		String url = waitForConsole(60);
		if (url == null) {
			front();
			JOptionPane.showMessageDialog(null, "The adapter did not start listening within a minute.\n"
					+ "See the log in:\n" + new File(dataDir, "logging"), APP_NAME, JOptionPane.WARNING_MESSAGE);
			return;
		}

		writeInstance(version, bundle, url);

		// Welcome on the first run, or while a generated password is still there.
		if (firstRun || initialPassword() != null) {
			showWelcome(url);
		}
	}

	// -- self-install -------------------------------------------------------------

	/** Where this running copy lives, when it is inside an app bundle. */
	private static File myBundle() {
		try {
			// The code source is taken to sit three folders below the bundle, at
			// Name.app/Contents/<folder>/<jar>. Any other layout gives a folder not ending in
			// .app, and so null.
			File bundle = new File(DesktopLauncher.class.getProtectionDomain().getCodeSource()
					.getLocation().toURI()).getParentFile().getParentFile().getParentFile();
			return bundle.getName().endsWith(".app") ? bundle : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Already the installed copy? Nothing to do. */
	private static boolean isInstalledLocation(File bundle) {
		String path = bundle.getAbsolutePath();
		// The trailing slash makes a bundle directly in /Applications count as installed, while a
		// folder merely named like /ApplicationsX does not.
		return path.startsWith("/Applications/")
				|| path.startsWith(System.getProperty("user.home") + "/Applications/");
	}

	/** The copy in /Applications or ~/Applications, or null when there is none. */
	private static File installedCopy() {
		for (File folder : new File[] { new File("/Applications"),
				new File(System.getProperty("user.home"), "Applications") }) {
			File candidate = new File(folder, APP_NAME + ".app");
			if (candidate.isDirectory()) {
				return candidate;
			}
		}
		return null;
	}

	/** The version a bundle declares, or null when it has no readable one. */
	private static String bundleVersion(File bundle) {
		try {
			String info = Files.readString(new File(bundle, "Contents/Info.plist").toPath(),
					java.nio.charset.StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("<key>CFBundleShortVersionString</key>\\s*<string>([^<]*)</string>")
					.matcher(info);
			return m.find() ? m.group(1).trim() : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Dotted numeric comparison: 1.4.10 is newer than 1.4.9. */
	private static boolean newer(String a, String b) {
		// Missing parts count as zero, so 1.5 equals 1.5.0 and neither is newer. Equal versions
		// return false.
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int nx = i < x.length ? number(x[i]) : 0;
			int ny = i < y.length ? number(y[i]) : 0;
			if (nx != ny) {
				return nx > ny;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			// Everything from the first non-digit on is dropped, so "10-beta" reads as 10. A part
			// with no leading digit, like "rc1", gives 0.
			return Integer.parseInt(part.replaceAll("\\D.*$", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Copy the bundle into place (replacing an older copy), strip the quarantine
	 *  flag, return the installed bundle or null on failure. */
	private static File install(File source, File replacing) {

		File systemApps = new File("/Applications");
		// An existing copy is replaced in its own folder. When that folder, or /Applications, is
		// not writable, the per-user ~/Applications is used instead.
		File folder = replacing != null ? replacing.getParentFile()
				: systemApps;
		if (!folder.canWrite()) {
			folder = new File(System.getProperty("user.home"), "Applications");
			folder.mkdirs();
		}

		File destination = new File(folder, APP_NAME + ".app");
		// The copy is built under a hidden staging name, so a failed copy never leaves a
		// half-written bundle under the real name. The old copy is removed only just before the
		// rename.
		File staging = new File(folder, "." + APP_NAME + ".installing.app");

		try {
			run("rm", "-rf", staging.getAbsolutePath());
			// ditto preserves the symlinks and code signature inside the bundle.
			run("ditto", source.getAbsolutePath(), staging.getAbsolutePath());

			// Clear the quarantine flag a downloaded copy carries.
			run("xattr", "-dr", "com.apple.quarantine", staging.getAbsolutePath());

			if (destination.exists()) {
				run("rm", "-rf", destination.getAbsolutePath());
			}
			// renameTo is used because staging and destination are in the same folder.
			if (!staging.renameTo(destination)) {
				throw new IOException("could not move the new copy into place");
			}
			return destination;

		} catch (Exception e) {
			try {
				run("rm", "-rf", staging.getAbsolutePath());
			} catch (Exception ignored) {
			}
			front();
			JOptionPane.showMessageDialog(null,
					"Could not install into " + folder + ":\n" + e.getMessage() + "\n\n"
							+ "Drag " + APP_NAME + " to your Applications folder instead.",
					APP_NAME, JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}

	private static void run(String... command) throws Exception {
		// Errors go into the same stream and are read in full before waitFor, so a chatty tool
		// cannot block on a full pipe. The text goes into the exception message.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
		if (process.waitFor() != 0) {
			throw new IOException(command[0] + " failed" + (output.isEmpty() ? "" : ": " + output));
		}
	}

	/** Open a fresh copy of the installed bundle; this process then exits. */
	private static void launch(File application) throws Exception {
		// -n opens a new instance even if macOS thinks the app is already open.
		run("open", "-n", application.getAbsolutePath());
	}

	/**
	 * Stop the running copy and wait for its lock.
	 * 
	 * The copy is found by the pid in the instance file, or else by the
	 * command path of its bundle.
	 * 
	 * @return the freed lock, already held, or null if the copy would not stop.
	 */
	private static FileLock stopRunning(Properties running) throws Exception {

		long pid = -1;
		try {
			pid = Long.parseLong(running.getProperty("pid", "-1"));
		} catch (NumberFormatException ignored) {
		}

		// A pid of zero or less, one that no longer exists, or one whose process started after the
		// instance file was written (so a reused pid) falls back to a search by command path. That
		// search skips this process, whose path may match too, and takes the first hit.
		long written = new File(dataDir, INSTANCE_FILE).lastModified();
		Optional<ProcessHandle> target = (pid > 0 ? ProcessHandle.of(pid) : Optional.<ProcessHandle>empty())
				.filter(p -> p.info().startInstant().map(s -> s.toEpochMilli() <= written).orElse(true));
		if (target.isEmpty()) {
			long self = ProcessHandle.current().pid();
			target = ProcessHandle.allProcesses()
					.filter(p -> p.pid() != self)
					.filter(p -> p.info().command()
							.map(c -> c.contains(APP_NAME + ".app/Contents/MacOS/")).orElse(false))
					.findFirst();
		}

		target.ifPresent(ProcessHandle::destroy);

		// Poll every 250 ms for up to 160 tries, about 40 seconds: a polite stop for the first 30
		// seconds, then a forced kill at try 120 for the last 10. The lock comes free only once
		// the other process has exited.
		for (int wait = 0; wait < 160; wait++) {
			if (wait == 120) {
				target.ifPresent(ProcessHandle::destroyForcibly);
			}
			// On success the returned lock is held through the shared lockChannel, so the caller
			// keeps the single-instance lock without reopening the file.
			FileLock lock = lockChannel.tryLock();
			if (lock != null) {
				return lock;
			}
			Thread.sleep(250);
		}
		return null;
	}

	/** Tell a second copy what is already running; removed again at exit. */
	private static void writeInstance(String version, File bundle, String url) {
		File file = new File(dataDir, INSTANCE_FILE);
		Properties properties = new Properties();
		properties.setProperty("version", version);
		properties.setProperty("pid", Long.toString(ProcessHandle.current().pid()));
		properties.setProperty("bundle", bundle == null ? "" : bundle.getAbsolutePath());
		properties.setProperty("url", url);

		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			properties.store(out, "The running " + APP_NAME + "; removed when it quits");
		} catch (Exception ignored) {
			// A missing instance file must never stand in the way of the adapter starting.
			return;
		}

		// The file is deleted at normal exit. After a forced kill it stays behind with a stale
		// pid, which stopRunning copes with.
		Runtime.getRuntime().addShutdownHook(new Thread(file::delete));
	}

	/**
	 * A missing or unreadable file gives empty properties, which callers read as "older copy, no
	 * version".
	 */
	private static Properties readInstance() {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(new File(dataDir, INSTANCE_FILE).toPath())) {
			properties.load(in);
		} catch (Exception ignored) {
		}
		return properties;
	}

	/** A dialog that may be the very first window on screen, so front it first. */
	private static boolean confirm(String message, String yes) {
		Object[] options = { yes, "Cancel" };
		front();
		return JOptionPane.showOptionDialog(null, message, APP_NAME, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]) == 0;
	}

	// ========================================================================================================================
	// First-run setup wizard.
	// ========================================================================================================================
	// The answers are written to install-settings.properties in the data folder,
	// where the server reads them on its first start.

	/**
	 * Ask for the setup answers and store them. @return false when the admin cancelled. 
	 */
	private static boolean askForSettings() throws Exception {

		String host = InstallSupport.hostName();

		// The host name is cut at the first dot for the short name, and a trailing ".local" or
		// ".local." is dropped for the display name.
		JTextField shortName = new JTextField(InstallSupport.shortName(host.replaceAll("\\..*$", "")), 24);
		JTextField name = new JTextField(host.replaceAll("\\.local\\.?$", ""), 24);
		JTextField port = new JTextField("8080", 6);
		JPasswordField password = new JPasswordField(24);
		JPasswordField confirmation = new JPasswordField(24);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 4, 4, 4);

		int row = 0;
		c.gridx = 0;
		c.gridy = row++;
		c.gridwidth = 2;
		panel.add(new JLabel("<html><b>Set up " + APP_NAME + "</b><br>"
				+ "These can be changed later on the Server screen, except the short name.</html>"), c);
		c.gridwidth = 1;

		String[][] fields = {
				{ "Short name", "Identifies this adapter to FenveNex. Letters, digits and hyphens." },
				{ "Server name", "A friendly name shown in the console." },
				{ "Port", "The console's HTTPS port." },
				{ "System password", "At least 8 characters. Leave blank to generate one." },
				{ "Confirm password", null } };
		JComponent[] components = { shortName, name, port, password, confirmation };

		for (int i = 0; i < fields.length; i++) {
			c.gridy = row++;
			c.gridx = 0;
			panel.add(new JLabel(fields[i][0]), c);
			c.gridx = 1;
			panel.add(components[i], c);
			if (fields[i][1] != null) {
				c.gridy = row++;
				JLabel note = new JLabel("<html><small>" + fields[i][1] + "</small></html>");
				note.setForeground(java.awt.Color.GRAY);
				panel.add(note, c);
			}
		}

		// These locals shadow the static chosenPassword field, which is set from them once the
		// loop ends.
		String chosenShort, chosenPort, chosenPassword;
		while (true) {
			front();
			if (JOptionPane.showConfirmDialog(null, panel, APP_NAME,
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
				return false;
			}

			String error = null;
			chosenShort = InstallSupport.shortName(shortName.getText());
			chosenPort = InstallSupport.validPort(port.getText());
			String pw1 = new String(password.getPassword());

			if (chosenShort == null) {
				error = "Enter a short name using letters, digits and hyphens.";
			} else if (name.getText().trim().isEmpty()) {
				error = "Enter a server name.";
			} else if (chosenPort == null) {
				error = "The port must be a number from 1 to 65535.";
			} else if (!portFree(Integer.parseInt(chosenPort))) {
				error = "Port " + chosenPort + " is already in use on this Mac. Choose another.";
			} else if (!pw1.isEmpty() && pw1.length() < 8) {
				error = "The password must be at least 8 characters, or left blank.";
			} else if (!pw1.equals(new String(confirmation.getPassword()))) {
				error = "The passwords do not match.";
			}

			chosenPassword = pw1;
			if (error == null) {
				break;
			}
			front();
			JOptionPane.showMessageDialog(null, error, APP_NAME, JOptionPane.WARNING_MESSAGE);
		}

		StringBuilder settings = new StringBuilder("# Written by the setup dialog; read and deleted on first start\n");
		settings.append("shortname=").append(chosenShort).append('\n');
		// Newlines are flattened so the name cannot add extra lines to the properties file.
		settings.append("name=").append(name.getText().trim().replace("\n", " ")).append('\n');
		settings.append("port=").append(chosenPort).append('\n');
		if (!chosenPassword.isEmpty()) {
			settings.append("password=").append(chosenPassword).append('\n');
		}

		File file = new File(dataDir, "install-settings.properties");
		Files.writeString(file.toPath(), settings.toString(), java.nio.charset.StandardCharsets.UTF_8);
		try {
			// Owner-only access, because the file may hold the password in plain text. Skipped on
			// file systems without POSIX permissions.
			Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException ignored) {
		}

		// This records only whether a password was chosen, so connectionText can refer to it
		// without keeping the text.
		DesktopLauncher.chosenPassword = !chosenPassword.isEmpty();
		return true;
	}

	/** Is this port free on this Mac right now. */
	private static boolean portFree(int port) {
		try {
			// Binds on all interfaces and closes at once; an IOException of any kind counts as in
			// use.
			new java.net.ServerSocket(port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static File dataFolder() {
		String home = System.getProperty("user.home");
		return System.getProperty("os.name", "").toLowerCase().contains("mac")
				? new File(home, "Library/Application Support/" + APP_NAME)
				: new File(home, ".fenvenex-remote-adapter");
	}

	/**
	 * Wait up to the given number of seconds for the first listening URL;
	 * null when none appears in time.
	 */
	private static String waitForConsole(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 4; i++) {
			// ServicesServer.LISTEN_URLS is filled by the server thread; the first entry is taken
			// as the console address.
			if (!ServicesServer.LISTEN_URLS.isEmpty()) {
				return ServicesServer.LISTEN_URLS.get(0);
			}
			Thread.sleep(250);
		}
		return null;
	}

	// -- menu-bar tray icon --------------------------------------------------

	private static void installTrayIcon() {

		if (!SystemTray.isSupported()) {
			return;
		}

		try {

			BufferedImage image;
			// A missing resource makes ImageIO.read throw, which the outer catch turns into no
			// tray icon.
			try (InputStream in = DesktopLauncher.class.getResourceAsStream("tray-icon.png")) {
				image = ImageIO.read(in);
			}

			PopupMenu menu = new PopupMenu();
			MenuItem open = new MenuItem("Open Console");
			open.addActionListener(e -> openConsole());
			MenuItem password = new MenuItem("Show Initial Password…");
			password.addActionListener(e -> showWelcome(consoleUrl()));
			MenuItem data = new MenuItem("Open Data Folder");
			data.addActionListener(e -> {
				try {
					Desktop.getDesktop().open(dataDir);
				} catch (Exception ignored) {
				}
			});
			MenuItem quit = new MenuItem("Quit " + APP_NAME);
			quit.addActionListener(e -> System.exit(0));

			menu.add(open);
			menu.add(password);
			menu.add(data);
			menu.addSeparator();
			menu.add(quit);

			TrayIcon tray = new TrayIcon(image, APP_NAME, menu);
			tray.setImageAutoSize(true);
			tray.addActionListener(e -> openConsole());
			SystemTray.getSystemTray().add(tray);

		} catch (Exception ignored) {
			// No tray icon is not a reason to refuse to run.
		}
	}

	private static String consoleUrl() {
		return ServicesServer.LISTEN_URLS.isEmpty() ? null : ServicesServer.LISTEN_URLS.get(0);
	}

	private static void openConsole() {
		openUrl(consoleUrl());
	}

	private static void openUrl(String url) {
		if (url == null) {
			return;
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			front();
			JOptionPane.showMessageDialog(null, "Open this address in your browser:\n" + url, APP_NAME,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/** The generated password from initial-password.txt, or null when there is none. */
	private static String initialPassword() {

		File file = new File(dataDir, "initial-password.txt");
		if (!file.exists()) {
			return null;
		}

		try {
			for (String line : Files.readAllLines(file.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
				// Only the first "Password:" line counts; a file without one gives null, the same
				// as no file.
				if (line.startsWith("Password:")) {
					return line.substring("Password:".length()).trim();
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/** Bring this app to the front so its dialogs are not hidden behind other windows. */
	private static void front() {
		try {
			if (Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
				Desktop.getDesktop().requestForeground(true);
			}
		} catch (Exception ignored) {
		}
	}

	/** The console address and sign-in details, whichever dialog shows them. */
	private static String connectionText(String url) {

		String password = initialPassword();
		StringBuilder text = new StringBuilder();
		text.append("Console:  ").append(url == null ? "starting…" : url).append('\n');

		if (password != null) {
			text.append("User:  sysadmin\nPassword:  ").append(password).append('\n');
			text.append("\nChange the password on the Server screen after you sign in.\n");
		} else if (chosenPassword) {
			text.append("User:  sysadmin\nPassword:  the one you chose in setup\n");
		} else {
			text.append("\nSign in as sysadmin with your system password.\n");
		}
		text.append("\nYour browser will warn about the certificate: the adapter uses its own,\n"
				+ "self-signed certificate. Continue to the site to sign in.");
		return text.toString();
	}

	private static void showWelcome(String url) {

		front();
		Object[] options = { "Open Console", "Close" };
		int shown = JOptionPane.showOptionDialog(null,
				APP_NAME + " is running in the background.\n\n" + connectionText(url)
						+ "\n\nOpen " + APP_NAME + " again at any time to see this, or to stop "
						+ "or uninstall it.",
				APP_NAME, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, options[0]);
		if (shown == 0) {
			openUrl(url);
		}
	}

	/**
	 * Opening the app again with the adapter already running: show the
	 * console address and offer to open the console, stop the adapter or
	 * uninstall it.
	 */
	private static void showStatus(String url, Properties running) {
		front();
		// With running null this is the current process, so its own version is shown.
		String version = running == null ? "1.5.5" : running.getProperty("version", "");
		Object[] options = { "Open Console", "Stop Adapter", "Uninstall…", "Close" };
		int shown = JOptionPane.showOptionDialog(null,
				APP_NAME + (version.isEmpty() ? "" : " " + version) + " is running in the background.\n\n"
						+ connectionText(url),
				APP_NAME, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
				null, options, options[0]);
		try {
			if (shown == 0) {
				openUrl(url);
			} else if (shown == 1) {
				stopAdapter(running);
			} else if (shown == 2) {
				uninstall(running);
			}
		} catch (Exception e) {
			front();
			JOptionPane.showMessageDialog(null, e.getMessage(), APP_NAME,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void stopAdapter(Properties running) throws Exception {

		if (!confirm("Stop " + APP_NAME + "?\n\n"
				+ "FenveNex cannot reach your databases through this adapter\n"
				+ "until you open it again.", "Stop Adapter")) {
			return;
		}

		// A null running means this process itself is the adapter, so exiting stops it.
		if (running == null) {
			System.exit(0);
		}
		if (stopRunning(running) == null) {
			throw new IOException("The adapter did not stop. Use Activity Monitor to quit "
					+ "\"" + APP_NAME + "\".");
		}
		front();
		JOptionPane.showMessageDialog(null,
				APP_NAME + " has stopped.\nOpen it again from Applications to start it.",
				APP_NAME, JOptionPane.INFORMATION_MESSAGE);
	}

	private static void uninstall(Properties running) throws Exception {

		JCheckBox purge = new JCheckBox("Also delete its configuration, keys and logs");
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.add(new JLabel("<html>Uninstall " + APP_NAME + "?<br><br>"
				+ "It is stopped and moved to the Trash.</html>"), BorderLayout.NORTH);
		panel.add(purge, BorderLayout.CENTER);
		JLabel folder = new JLabel("<html><small>" + dataDir.getAbsolutePath() + "<br>Leave this "
				+ "unticked to keep your settings for a later reinstall.</small></html>");
		folder.setForeground(java.awt.Color.GRAY);
		panel.add(folder, BorderLayout.SOUTH);

		Object[] options = { "Uninstall", "Cancel" };
		front();
		if (JOptionPane.showOptionDialog(null, panel, APP_NAME, JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, options[1]) != 0) {
			return;
		}

		if (running != null && stopRunning(running) == null) {
			throw new IOException("The adapter did not stop, so it was not uninstalled.");
		}

		// The installed copy, this copy when it is installed elsewhere, and the
		// data folder when asked for.
		List<File> targets = new ArrayList<>();
		File installed = installedCopy();
		if (installed != null) {
			targets.add(installed);
		}
		File mine = myBundle();
		// A copy running from another installed location, for example the other Applications
		// folder, is also removed. The contains check avoids listing it twice.
		if (mine != null && isInstalledLocation(mine) && !targets.contains(mine)) {
			targets.add(mine);
		}
		if (purge.isSelected()) {
			targets.add(dataDir);
		}

		StringBuilder leftover = new StringBuilder();
		for (File target : targets) {
			boolean gone = false;
			try {
				// Each target is tried on its own; any that fails is listed for manual removal
				// rather than stopping the others.
				gone = Desktop.isDesktopSupported()
						&& Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH)
						&& Desktop.getDesktop().moveToTrash(target);
			} catch (Exception ignored) {
			}
			if (!gone) {
				leftover.append('\n').append(target.getAbsolutePath());
			}
		}

		front();
		if (leftover.length() > 0) {
			JOptionPane.showMessageDialog(null,
					"These could not be moved to the Trash; remove them by hand:" + leftover,
					APP_NAME, JOptionPane.WARNING_MESSAGE);
		} else {
			JOptionPane.showMessageDialog(null, APP_NAME + " has been uninstalled"
							+ (purge.isSelected() ? ", with its configuration and logs."
									: ".\nIts settings are kept in " + dataDir.getAbsolutePath() + "."),
					APP_NAME, JOptionPane.INFORMATION_MESSAGE);
		}
		// Exits even when items were left over, because the adapter has already been stopped.
		System.exit(0);
	}
}
