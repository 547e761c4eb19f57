package my.aj.mykaddiscover.run;

// Host stand-in: the run command's JUnit entry. It opens the app on the Phone, reads one action a line from standard
// input (see README) and prints the screen after each.

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

	@Test
	public void run() throws Exception {
		Phone phone = new Phone(false);
		phone.launch(System.getProperty("run.data"));
		phone.show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				phone.act(line);
			} catch (Throwable t) {
				System.out.println("! " + t);
			}
			if (phone.closed()) {
				// the person may open it again (reopen, newphone)
				System.out.println("== the app has closed ==");
				continue;
			}
			phone.show();
		}
	}
}
