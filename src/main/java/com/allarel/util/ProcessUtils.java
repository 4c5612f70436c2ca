/*
 * Runs external commands as child processes and collects their output. Each exec overload builds
 * or takes a ProcessBuilder and ends in exec(out, errout, builder) or its wait variant. Those
 * start one StreamGobbler thread per stream, which copies lines into the given OutputStream or
 * drops them. getOutputs instead reads stdout on the calling thread into a string, while a gobbler
 * drains stderr.
 */
package com.allarel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

public class ProcessUtils {

	/**
	 * Each stdout line is ended with "\n" whatever the platform separator. Stderr is drained and
	 * dropped so the child cannot block on it while stdout is read. Returns once stdout reaches
	 * end of stream, without waiting for the exit code.
	 */
	public static String getOutputs(String[] cmd) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		Process process = builder.start();
		new StreamGobbler(process.getErrorStream(), "ERROR").start();
		BufferedReader reader = getOutput(process);
		StringBuffer buf = new StringBuffer();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				buf.append(line).append("\n");
			}
		} finally {
			reader.close();
			// The child's stdin is closed too, only after reading has finished.
			process.getOutputStream().close();
		}
		return buf.toString();
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public static BufferedReader getOutput(Process process) throws IOException {
		InputStream is = process.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		return new BufferedReader(isr);
	}

	public static int exec(String... cmds) throws IOException,
			InterruptedException {
		// Resolves to exec(out, runPath, cmds) with both null, so all output is dropped and the
		// child runs in the current directory.
		return exec(null, null, cmds);
	}

	/**
	 * Stderr is dropped.
	 */
	public static int exec(OutputStream out, List<String> cmds)
			throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmds);
		return exec(out, builder);
	}
	
	/**
	 * Only stdout can be captured and stderr is dropped; a null runPath keeps the current working
	 * directory.
	 */
	public static int exec(OutputStream out, String runPath, String... cmds)
			throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmds);
		if (runPath != null) {
			builder.directory(new File(runPath));
		}
		return exec(out, builder);
	}

	public static int exec(OutputStream out, OutputStream errout,
			String runPath, String... cmds) throws IOException,
			InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmds);
		if (runPath != null) {
			builder.directory(new File(runPath));
		}
		return exec(out, errout, builder);
	}

	public static int exec(OutputStream out, OutputStream errout,
			String runPath, Map<String, String> env, String... cmds)
			throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmds);
		// environment() starts as a copy of this process's environment, so env entries are added
		// or override existing ones; a null env throws NullPointerException.
		Map<String, String> old = builder.environment();
		old.putAll(env);
		if (runPath != null) {
			builder.directory(new File(runPath));
		}
		return exec(out, errout, builder);
	}

	public static int exec(OutputStream out, ProcessBuilder builder)
			throws IOException, InterruptedException {
		return exec(out, null, builder);
	}

	/**
	 * Both streams are drained on their own threads before waitFor, so the child cannot stall on a
	 * full pipe. The gobblers are joined, so out and errout hold all the output when this
	 * returns. A null stream discards that output.
	 */
	public static int exec(OutputStream out, OutputStream errout,
			ProcessBuilder builder) throws IOException, InterruptedException {
		Process process = builder.start();

		// any error message?
		StreamGobbler errorGobbler = new StreamGobbler(
				process.getErrorStream(), "ERROR", errout);

		// any output?
		StreamGobbler outputGobbler = new StreamGobbler(
				process.getInputStream(), "OUTPUT", out);
		// kick them off
		errorGobbler.start();
		outputGobbler.start();

		// any error???
		int exitVal = process.waitFor();
		errorGobbler.join();
		outputGobbler.join();
		return exitVal;
	}

	/**
	 * When wait is false this returns 0 at once, which says nothing about the exit code, and the
	 * gobblers keep draining in the background; when it is true, they are joined as above.
	 */
	public static int exec(OutputStream out, OutputStream errout,
			ProcessBuilder builder, boolean wait) throws IOException,
			InterruptedException {
		Process process = builder.start();

		// any error message?
		StreamGobbler errorGobbler = new StreamGobbler(
				process.getErrorStream(), "ERROR", errout);

		// any output?
		StreamGobbler outputGobbler = new StreamGobbler(
				process.getInputStream(), "OUTPUT", out);
		// kick them off
		errorGobbler.start();
		outputGobbler.start();

		// any error???
		if (wait) {
			int exitVal = process.waitFor();
			errorGobbler.join();
			outputGobbler.join();
			return exitVal;
		}
		return 0;
	}

	/**
	 * Same as exec(out, errout, runPath, cmds) but passes wait through.
	 */
	public static int exec(boolean wait, OutputStream out, OutputStream errout,
			String runPath, String... cmds) throws IOException,
			InterruptedException {
		ProcessBuilder builder = new ProcessBuilder(cmds);
		if (runPath != null) {
			builder.directory(new File(runPath));
		}
		return exec(out, errout, builder, wait);
	}

	/**
	 * Reads its stream line by line until end of stream. When a redirect is given, each line is
	 * rewritten with println, so it ends with the platform line separator; with no redirect, lines
	 * are read and dropped.
	 */
	public static class StreamGobbler extends Thread {
		private InputStream is;
		private String type;
		private OutputStream os;

		StreamGobbler(InputStream is, String type) {
			this(is, type, null);
		}

		StreamGobbler(InputStream is, String type, OutputStream redirect) {
			this.is = is;
			this.type = type;
			this.os = redirect;
		}

		@Override
		public void run() {
			try {
				// The PrintWriter wraps os but is only flushed, never closed, so the caller's
				// stream stays open.
				PrintWriter pw = null;
				if (os != null)
					pw = new PrintWriter(os);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					if (pw != null)
						pw.println(line);
				}
				if (pw != null)
					pw.flush();
			} catch (IOException ioe) {
				// A read error ends the thread after printing the trace; the exec call that joined
				// it still returns the exit code.
				ioe.printStackTrace();
			}
		}
	}
}
