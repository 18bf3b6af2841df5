/*
 * Shows a login dialog, ends the program if it is cancelled, then builds the main window around
 * the logged-in user: resource bundles in that user's locale, a title and status line naming
 * company and user, and a menu bar whose items each open one screen. Every item holds a Screen
 * that is only built when the item is chosen. open checks the user's access for the option key,
 * then puts the returned panel into a maximised internal frame on the desktop pane. Label and
 * title lookups go through text, which falls back to the key itself when a bundle lacks it.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import inventory.module.WHChamber;
import systemSettings.Account;
import systemSettings.ExchangeRate;
import systemSettings.Product;
import systemSettings.StaffList;
import systemSettings.Warehouse;
import welleria.Entity.Security;
import welleria.Entity.User;

/*
 * The main window: logs in through LoginPanel, then opens the screens from its menu bar.
 * Each menu option key is an accessscreen.Screen name and a MenuStrings key.
 */
@SuppressWarnings("serial")
public class DesktopFrame extends JFrame {
	/**
	 * Set once after login and never changed; every Screen built later receives this same user, so
	 * its locale and access rights govern all screens.
	 */
	private User curUser;
	/**
	 * Loaded in the constructor from the user's locale: menuStrings for menu and item labels,
	 * errorMessages for title parts and message patterns, loginStrings for the status line labels;
	 * none may be read before the constructor loads them.
	 */
	private ResourceBundle menuStrings, errorMessages, loginStrings;
	/**
	 * Holds every internal frame made by open; it sits in the centre of the content pane.
	 */
	private JDesktopPane desktop = new JDesktopPane();

	// A screen is built only when its menu item is chosen. create() gives the panel to show in
	// an internal frame, or null when it showed itself (a modal dialog).
	private abstract class Screen {
		/**
		 * Called on the event thread each time its item is chosen, so every choice builds a new
		 * screen instance rather than reusing an earlier one.
		 */
		abstract JComponent create();
	}

	public DesktopFrame() {
		LoginPanel login = new LoginPanel();
		// showDialog blocks until the dialog closes; false ends the whole program before any
		// bundle or menu exists.
		if (!login.showDialog(this))
			System.exit(0);
		curUser = login.getLoginUser();
		// screens build their fields with the user locale but parse with the default one
		Locale.setDefault(curUser.getLocale());
		// Must follow the login, because the bundle chosen depends on the logged-in user's locale.
		menuStrings = ResourceBundle.getBundle("MenuStrings", curUser.getLocale());
		errorMessages = ResourceBundle.getBundle("ErrorFile", curUser.getLocale());
		loginStrings = ResourceBundle.getBundle("LoginStrings", curUser.getLocale());

		// Company text, e.g. code A01 and name North gives "A01 - North"; the same string is used
		// in the title and the status line.
		String company = curUser.getCompanyCode() + " - " + curUser.getCompany();
		// The title reads packageName moduleName - company [user]; any missing key appears as the
		// key text itself.
		setTitle(text(errorMessages, "packageName") + " " + text(errorMessages, "moduleName")
				+ " - " + company + " [" + curUser.getUserName() + "]");
		// The path is relative to the working directory the program is started from.
		setIconImage(getToolkit().getImage("config/DCIconMain.jpg"));
		JLabel statusLabel = new JLabel(" " + text(loginStrings, "companyLabel") + ": " + company
				+ "    " + text(loginStrings, "userLabel") + ": " + curUser.getUserName());
		getContentPane().add(desktop, BorderLayout.CENTER);
		getContentPane().add(statusLabel, BorderLayout.SOUTH);
		// createMenuBar reads menuStrings, so it must run after the bundles are loaded.
		setJMenuBar(createMenuBar());
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Fills the screen width and all but 40 pixels of its height, e.g. a 1920x1080 screen
		// gives a 1920x1040 frame at the top-left corner.
		setBounds(0, 0, d.width, d.height - 40);

		// reads the IV module's AutoRunTime once; closing the window ends the timer thread
		new Timer("DCTask").schedule(new DCTask(), 0);
	}

	/**
	 * Creates the seven top menus in bar order, then registers each option; items appear in a menu
	 * in the order add is called for it, so moving a line here moves that entry.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu systemMenu = menu(menuBar, "SystemMenu");
		JMenu masterMenu = menu(menuBar, "MasterMenu");
		JMenu inventoryMenu = menu(menuBar, "InventoryMenu");
		JMenu inquiryMenu = menu(menuBar, "InquiryMenu");
		JMenu printMenu = menu(menuBar, "PrintMenu");
		JMenu toolsMenu = menu(menuBar, "ToolsMenu");
		JMenu helpMenu = menu(menuBar, "HelpMenu");

		// One line per option key: the accessscreen.Screen name and the MenuStrings key.

		add(inventoryMenu, "StockIn", new Screen() { JComponent create() { return new inventory.module.InventoryIn("I", "InventoryCurHeader", "InventoryCurDetail", curUser); } });
		add(inventoryMenu, "StockInCreditNote", new Screen() { JComponent create() { return new inventory.module.InventoryIn("J", "InventoryCurHeader", "InventoryCurDetail", curUser); } });
		add(inventoryMenu, "StockOut", new Screen() { JComponent create() { return new inventory.module.InventoryOutByProd("O", curUser); } });
		add(inventoryMenu, "StockAdjust", new Screen() { JComponent create() { return new inventory.module.InventoryAdjust(curUser); } });
		add(inventoryMenu, "StockTransfer", new Screen() { JComponent create() { return new inventory.module.InventoryTransfer(curUser); } });
		add(inventoryMenu, "StockBalMaintain", new Screen() { JComponent create() { return new inventory.module.InventoryBalMain(curUser); } });
		add(inventoryMenu, "StockTake", new Screen() { JComponent create() { return new inventory.module.StockTake(curUser); } });
		add(inventoryMenu, "CheckFixProductQty", new Screen() { JComponent create() { return new inventory.module.CheckFixProductQty(curUser); } });
		add(inventoryMenu, "MonthYearEnd", new Screen() { JComponent create() { return new inventory.module.InventoryMYEnd(curUser); } });
		add(printMenu, "IOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("I", "", curUser); } });
		add(printMenu, "OOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("O", "", curUser); } });
		add(printMenu, "AOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("A", "", curUser); } });
		add(printMenu, "TOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("T", "", curUser); } });
		add(printMenu, "EOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("E", "", curUser); } });
		add(printMenu, "UnpackOrderPrint", new Screen() { JComponent create() { return new inventory.print.InventoryOrderPrt("U", "", curUser); } });
		add(inquiryMenu, "InventoryBalInq", new Screen() { JComponent create() { return new inventory.inquiry.InventoryBalInq(curUser); } });
		add(inquiryMenu, "InvBalByCust", new Screen() { JComponent create() { return new inventory.inquiry.InvBalByCust(curUser); } });
		add(inquiryMenu, "StockBalByWHPartitn", new Screen() { JComponent create() { return new inventory.inquiry.InventoryInqByWHPartition(curUser); } });
		add(inquiryMenu, "InvHisByProdDate", new Screen() { JComponent create() { return new inventory.inquiry.InvLogByProdDate(curUser); } });
		add(inquiryMenu, "InvLogDaily", new Screen() { JComponent create() { return new inventory.inquiry.InvLogDaily(curUser); } });
		add(inquiryMenu, "InventoryLogInquiry", new Screen() { JComponent create() { return new inventory.inquiry.InventoryLogInquiry("InventoryLogInquiry", curUser); } });
		add(inquiryMenu, "ProductInfo", new Screen() { JComponent create() { return new inventory.inquiry.ProductInfo(curUser); } });
		add(inquiryMenu, "ProductRunRate", new Screen() { JComponent create() { return new inventory.inquiry.ProductRunRate(curUser); } });
		add(inquiryMenu, "AccountInfo", new Screen() { JComponent create() { return new inventory.inquiry.AccountInfo(curUser); } });
		add(inquiryMenu, "ProductAlert", new Screen() { JComponent create() { return new inventory.inquiry.ProductAlert(curUser); } });

		add(masterMenu, "CustomerMaster", new Screen() { JComponent create() { return new Account(true, "", false, curUser); } });
		add(masterMenu, "SupplierMaster", new Screen() { JComponent create() { return new Account(false, "", false, curUser); } });
		add(masterMenu, "ProductMaster", new Screen() { JComponent create() { return new Product(false, "", curUser); } });
		add(masterMenu, "WarehouseMaster", new Screen() { JComponent create() { return new Warehouse(false, curUser); } });
		add(masterMenu, "WarehousePartition", new Screen() { JComponent create() { return new WHChamber(false, curUser); } });
		add(masterMenu, "ExchangeRateTable", new Screen() { JComponent create() { return new ExchangeRate(curUser); } });
		add(masterMenu, "StaffList", new Screen() { JComponent create() { return new StaffList(false, curUser, ""); } });
		add(toolsMenu, "ImportData", new Screen() { JComponent create() { return new tools.ImportData(curUser); } });
		add(systemMenu, "CompanySettings", new Screen() { JComponent create() { return new systemSettings.CompanySettings(false, false, curUser); } });
		add(systemMenu, "BackupRestore", new Screen() { JComponent create() { return new Setup(curUser); } });
		add(systemMenu, "BusinessIntelligence", new Screen() { JComponent create() { return new bi.BusinessIntelligence(curUser); } });
		// Registry and About show themselves as modal dialogs owned by this frame and return null,
		// so open stops after create and no internal frame is made.
		add(helpMenu, "Registry", new Screen() { JComponent create() { new inventory.inquiry.Registry(DesktopFrame.this, true, curUser).setVisible(true); return null; } });
		add(helpMenu, "About", new Screen() { JComponent create() { new inventory.inquiry.About(DesktopFrame.this, true, curUser).setVisible(true); return null; } });

		// The separator and Exit are added after every System item, so Exit is always last in that
		// menu; it ends the program without any access check.
		systemMenu.addSeparator();
		JMenuItem exitItem = new JMenuItem(text(menuStrings, "Exit"));
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		systemMenu.add(exitItem);
		return menuBar;
	}

	/**
	 * Builds one top-level menu labelled from menuStrings and appends it to the bar, so call order
	 * fixes the menus' left-to-right order.
	 */
	private JMenu menu(JMenuBar menuBar, String key) {
		JMenu m = new JMenu(text(menuStrings, key));
		menuBar.add(m);
		return m;
	}

	/**
	 * The option key is captured by the listener and serves three purposes: the item label, the
	 * key for the access check, and the internal frame title.
	 */
	private void add(JMenu m, final String option, final Screen s) {
		JMenuItem item = new JMenuItem(text(menuStrings, option));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				open(option, s);
			}
		});
		m.add(item);
	}

	private void open(String option, Screen s) {
		// The access check uses the raw option key; the refusal formats NoAccessToOption with the
		// translated option name as its argument. Unlike text, getString here throws if that
		// pattern is missing.
		if (!Security.checkIfUserCanAccessOption(curUser, option)) {
			JOptionPane.showMessageDialog(this, MessageFormat.format(errorMessages.getString("NoAccessToOption"),
					text(menuStrings, option)));
			return;
		}
		// create runs only after access is granted, so a refused user never builds the screen or
		// triggers its database reads.
		JComponent panel = s.create();
		if (panel == null)
			return;
		// The four true flags make the frame resizable, closable, maximizable and iconifiable.
		JInternalFrame f = new JInternalFrame(text(menuStrings, option), true, true, true, true);
		// Closing disposes the frame, so the screen is dropped rather than hidden; choosing the
		// item again builds a fresh one.
		f.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// not a validate root: a screen's revalidate then reaches the internal frame, so that an AWT
		// box shown later (StaffList's password) gets its shape again and is drawn
		f.add(new JScrollPane(panel) {
			public boolean isValidateRoot() {
				return false;
			}
		});
		// pack sizes the frame to the panel's preferred size, which is the size it returns to if
		// the user un-maximises it.
		f.pack();
		// The frame is added to the desktop before it is shown and maximised, since maximising
		// sizes it against its parent desktop.
		desktop.add(f);
		f.setVisible(true);
		// A vetoed maximise or select is ignored, and the frame then stays at its packed size or
		// unselected.
		try {
			// screens that show parts of themselves later (after Next) get the whole desktop
			f.setMaximum(true);
			f.setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}

	/**
	 * Falls back to the key itself, e.g. a MenuStrings without StockIn labels that item StockIn,
	 * so a missing translation never stops the window from opening.
	 */
	private static String text(ResourceBundle b, String key) {
		try {
			return b.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
