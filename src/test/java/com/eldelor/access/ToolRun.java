package com.eldelor.access;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs a program's main as its user does: in this JVM with its output caught, or in a child JVM. */
public class ToolRun {

	public interface Main {
		void run() throws Exception;
	}

	/** Runs main here and returns what it printed to System.out. */
	public static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}

	/** Runs main in a child JVM with the test class path; returns { exit status, output }. */
	public static String[] child(List<String> jvmArgs, String mainClass, String... args) throws Exception {
		return child(null, jvmArgs, mainClass, args);
	}

	/** The same in working directory dir. */
	public static String[] child(File dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(jvmArgs);
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		File log = File.createTempFile("child", ".out");
		try {
			Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
			if (!p.waitFor(60, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new AssertionError(mainClass + " did not end within 60 s");
			}
			return new String[] { String.valueOf(p.exitValue()), new String(Files.readAllBytes(log.toPath())) };
		} finally {
			log.delete();
		}
	}
}
