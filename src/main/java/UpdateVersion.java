/*
 * Writes new system and database version strings, taken from the arguments or from built-in
 * defaults, into the System table's CheckSum record. Unless the third argument is "pass", it first
 * checks them against the current versions from Security. It then re-encodes the two numbers held
 * in the old checksum, using a remain string built from the new versions.
 */
import welleria.Class.Check;
import welleria.Class.UpdateDB;
import welleria.Entity.Security;

/*
 * The utility is to update the System and Database version
 */

public class UpdateVersion {

	public static void main(String args[])
	{
		String sysVer = "";
		String dbVer = "";
		String force = "";
		
		if (args.length == 0)
		{
			sysVer = "1.0-310";
			dbVer = "1.03";
		}
		else
		{
			if (args.length >= 1)
			{
				sysVer = args[0];
			}
			if (args.length >= 2)
			{
				dbVer = args[1];
			}
			if (args.length >= 3) 
			{
				force = args[2]; 
			}
		}

		// A missing third argument, or any value other than "pass" in any case, runs the checks.
		// Exit code 2 means a current version is missing or the new one is a downgrade; exit code
		// 1 means both versions are unchanged.
		if (!force.equalsIgnoreCase("pass"))
	    {
			String sysVerCur = Security.getVersion(true);
			String dbVerCur = Security.getVersion(false);			

			if ((sysVerCur == null) || (dbVerCur == null))
			{
				System.out.println("current version - " + sysVerCur + ", database-" + dbVerCur);
				System.out.println("Cannot find current version. Exit.");
				System.exit(2);
			}

			// This is plain string comparison: "1.03" against a current "1.04" gives a negative
			// result at the fourth character, so the run stops.
			if ((sysVer.compareTo(sysVerCur) < 0) || (dbVer.compareTo(dbVerCur) < 0))
			{
				System.out.println("current version - " + sysVerCur + ", database-" + dbVerCur);
				System.out.println("The version cannot be downgrade to " + sysVer + ", database-" + dbVer + ".");
				System.exit(2);			
			}
			
			if ((sysVer.compareTo(sysVerCur) == 0) && (dbVer.compareTo(dbVerCur) == 0))
			{
				System.out.println("current version - " + sysVerCur + ", database-" + dbVerCur);
				System.out.println("The versions are same, exit.");
				System.exit(1);
			}			
	    }

		String newRS = Security.newRemainString(sysVer, dbVer);
		
		if (newRS == null)
		{
			System.out.println("Failed to update the version - " + sysVer + ", " + dbVer);
			return;
		}
		
		String checkSumString = Check.getStrFieldFromDB("System",null,null,"CheckSum");
		if (checkSumString.length() < 58)
		{
			System.out.println("Registry String is too short.");
			return;			
		}
	
		// The free number occupies characters 0–27 and the paid number characters 30–57, so at
		// least 58 characters are required above.
		int freeNumber = Security.decryptCheckSum(checkSumString.substring(0,28), true);
		int paidNumber = Security.decryptCheckSum(checkSumString.substring(30,58), false);
		
		String newCheckSum = Security.encryptCheckSum(freeNumber, true, false, newRS) + "U ";
		// Cutting to 30 characters puts the paid part back at offset 30, the same layout the
		// decoding above reads.
		newCheckSum = newCheckSum.substring(0,30) + Security.encryptCheckSum(paidNumber, false, false, newRS);
			
		UpdateDB.updateDBData("System",null,null,"CheckSum",newCheckSum);
		
		System.out.println("The version is updated to " + sysVer + "(System), " + dbVer + "(Database).");		
	}
}
