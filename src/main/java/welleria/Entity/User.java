package welleria.Entity;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.Locale;

/**
 * The user logged in: name, company, locale and access rights.
 * A new user has no name and no company (Setup reads a null company as "first setup").
 */
public class User {
	private String userName;
	private String companyCode;
	private String company;
	private Locale locale = Locale.getDefault();
	private String securityLevel;
	private boolean operator;
	private PageFormat pageFormat;

	public User() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	/** the company name */
	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** one character, "0" is the highest level */
	public String getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}

	public boolean isOperator() {
		return operator;
	}

	public void setOperator(boolean operator) {
		this.operator = operator;
	}

	/** the page of the default printer, made on first use */
	public PageFormat getPageFormat() {
		if (pageFormat == null) {
			try {
				pageFormat = PrinterJob.getPrinterJob().defaultPage();
			} catch (Exception e) {
				pageFormat = new PageFormat();
			}
		}
		return pageFormat;
	}
}
