package welleria.Class;

import java.util.Locale;

/**
 * Fixed values of the program.
 */
public class Constants {
	/** name of the Preferences node (used lower-cased) */
	public static final String PackageName = "DCInventory";
	/** key in that node holding the install folder */
	public static final String DCPath = "dcpath";

	/** size of the Setup window */
	public static final int DefaultWidth = 800;
	public static final int DefaultHeight = 620;

	/**
	 * Database servers: {name, driver, URL up to the database name ({0} host, {1} port),
	 * default port, URL suffix after the database name}. Row 0 is the default.
	 */
	public static final String[][] DBSERVER = {
		{ "MariaDB / MySQL", "org.mariadb.jdbc.Driver", "jdbc:mariadb://{0}:{1}/", "3306", "?transformedBitIsBoolean=false" },
	};

	public static final Locale[] LOCALE_LIST = { Locale.US, Locale.CHINA, Locale.TAIWAN, new Locale("zh", "HK") };

	/**
	 * Versions of this build, and the padding of registration keys.
	 * [2,8) program version without its first dot ("12-416" = 1.2-416);
	 * [15,19) database version, zero-padded on the left to 4 characters.
	 */
	public static final String REMAINString = "V:12-416/DBVER:1.04/";
	/** minimum length of a registration key without its dashes */
	public static final int LENGTHofCheckSumStr = 16;

	/** the support address is ErrorFile packageName + moduleName + dcEmail */
	public static final String dcEmail = "@example.com";
	public static final String dcWebCn = "http://www.example.com/cn/";
	public static final String dcWebEn = "http://www.example.com/en/";

	/** backup command used while system.BackupCmdPath is blank */
	public static final String DEFAULTBACKUPCMD = "mysqldump";

	/** default stock ageing limits in days */
	public static final int[] stockAgeingDays = { 30, 60, 90, 120, 180, 270, 365, 730 };

	/**
	 * Month-end groups (labels MYEndStrings MonthJob1..): the current journal moves to history.
	 * The current rows go only once their copies are in history.
	 */
	public static final String[][] MONTHENDJOBS = {
		{ "INSERT INTO inventoryhisheader SELECT * FROM inventorycurheader",
		  "DELETE c FROM inventorycurheader c JOIN inventoryhisheader h USING (CompanyCode, WHJnl, Line)" },
		{ "INSERT INTO inventoryhisdetail SELECT * FROM inventorycurdetail",
		  "DELETE c FROM inventorycurdetail c JOIN inventoryhisdetail h USING (CompanyCode, WHJnl, Line, Seq)" },
	};

	/**
	 * Year-end groups for year {0} (labels YearJob1..): the stock headers are kept by Year, then
	 * the YTD quantities of the kept rows start again at zero.
	 */
	public static final String[][] YEARENDJOBS = {
		{ "INSERT INTO stockbalheaderhis SELECT {0}, s.* FROM stockbalheader s" },
		{ "UPDATE stockbalheader s JOIN stockbalheaderhis h ON h.Year = {0} AND h.CompanyCode = s.CompanyCode"
				+ " AND h.ProductNo = s.ProductNo SET s.YTDInQty = 0, s.YTDOutQty = 0, s.YTDAdjustQty = 0" },
	};
}
