/*
 * Answers whether a product number or an account number exists, passing matching field and value
 * lists to Check.isRecordExistFromDB; whether a blank input passes depends only on blankAllow.
 */
package welleria.Class;

import java.util.ArrayList;

public class ValidateChecking {
	public static boolean product(String productNo,boolean blankAllow) {
		boolean result = true;
		// The number is trimmed and uppercased before lookup, so " ab1 " is searched as "AB1", and
		// an input of only spaces counts as blank.
		String  product =productNo.trim().toUpperCase();

		if (!product.equals("")) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("ProductNo");
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(product);
			boolean find = Check.isRecordExistFromDB("product", fields, values);
			if (!find) {
				result = false;
			}
		} else {
			if(blankAllow){
				result = true;
			}
			else{
				result = false;
			}
		}
		return result;
	}
	
	public static boolean account(String company,String accountNo,
								boolean ifCustomer,boolean onlyActive,
								boolean blankAllow) {
		boolean result = false;
		// Unlike product, this tests for blank before trimming, so a string of spaces is looked up
		// instead of being treated as blank.
		if (!accountNo.equals("")) {
			ArrayList<String> fields = new ArrayList<String>();
			fields.add("CompanyCode");
			fields.add("AccountID");
			// Status "A" is added only with onlyActive, on both lists at the same position, so
			// fields and values stay paired by index.
			if(onlyActive){
				fields.add("Status");
			}
			fields.add("IfCustomer");
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(company);
			values.add(accountNo.trim().toUpperCase());
			if(onlyActive){
				values.add("A");
			}				
			values.add(ifCustomer);
			boolean find = Check.isRecordExistFromDB("account", fields,
					values);
			if (!find) {
				result = false;
			}
			else{
				result = true;
			}
		} else {
			if(blankAllow){
				result = true;
			}
			else{
				result = false;
			}
		}
		return result;
	}
}
