/*
 * Starts three DCThread jobs, tagged IV, BU and SO, on a thread pool after a database connection
 * check. All three share one user, whose locale becomes the System table's default language and
 * country, and the options parsed from positional arguments.
 */
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import welleria.Class.Check;
import welleria.Entity.User;

public class biService {

	public static void main(String[] args) {
		User user = new User();
		user.setUserName("test");
		// Before the connection check, a default language other than English or Chinese falls back
		// to US English; the database default set below then replaces this locale.
		if(Locale.getDefault().getLanguage().equalsIgnoreCase("en") == false && Locale.getDefault().getLanguage().equalsIgnoreCase("zh") == false )
			user.setLocale(new Locale("en","US"));
		else
			user.setLocale(Locale.getDefault());
		
		Check check = new  Check(user);
		if(!check.checkConn(false,true))
			System.exit(0);

		String lang    = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Language");
		String country = Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Country");
		if (lang == null)
			lang = "";
		if (country == null)
			country = "";
		user.setLocale(new Locale(lang, country));

		int i = 0;
		if(args.length > i && args[i] != null)
			user.setUserName(args[i]);
		
		i++;
		String filePath = "InvAlert";
		if(args.length > i && args[i] != null)
			filePath =  args[i];
		
		// read input for productlist
		i++;
		String prdlist[] = null;
		if (args.length > i) {
			int listNo = 0;
			try {
				listNo = Integer.parseInt(args[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// This skips past the product names. For the args user, path, 2, A, B, 1, the count 2
			// moves i from 2 to 4, so the Excel flag is read at index 5. A count that fails to
			// parse stays 0 and leaves prdlist null.
			i+=listNo;
			if (listNo > 0) {
				prdlist = new String[listNo];
				for (int j = 0; j < prdlist.length; j++) {
					// Product names start right after the count at index 2, so name j is at index
					// j+3.
					prdlist[j] = args[j + 2 + 1];
				}
			}
		}

		i++;
		boolean Excel2007 = true;
		if(args.length > i)
		{
			if(args[i].equals("1"))
				Excel2007 = true;
			else
				Excel2007 = false;
		}
		
		i++;
		String backupFile = "Backup";
		if(args.length > i && args[i] != null)
			backupFile = args[i];

		BlockingQueue<Runnable> bqueue = new ArrayBlockingQueue<Runnable>(20);
		ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 4, 2, TimeUnit.MILLISECONDS, bqueue);
		
		Thread t1 = new DCThread("IV",filePath,prdlist,Excel2007,null,user);
		Thread t2 = new DCThread("BU",null,null,false,backupFile, user);
		Thread t3 = new DCThread("SO",filePath,prdlist,Excel2007,backupFile, user);
		
		pool.execute(t1);
		pool.execute(t2);
		pool.execute(t3);
		
		// shutdown refuses new tasks but still runs the three already submitted; execute uses each
		// DCThread only as a Runnable.
		pool.shutdown();
	}

}
