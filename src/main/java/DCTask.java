/*
 * Timer task that looks up the IV module's AutoRunTime in the Module table by ModuleCode and
 * prints it with the current thread's name.
 */
import java.util.ArrayList;
import java.util.TimerTask;

import welleria.Class.Check;

class DCTask extends TimerTask {
	@Override
	public void run() {
		String name = "IV";
		ArrayList<String> fields = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		fields.add("ModuleCode");
		values.add(name);
		Object runTime = Check.getFieldValueFromDB("Module", fields, values,
				"AutoRunTime", "", true);
		System.out.println(Thread.currentThread().getName()
				+ " in Task, get run time of " + name + ":" + runTime);
	}
}
