package me.CYDENEX.TreeChop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.standin.StandinServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shared by the tests: starts the stand-in server with the plug-in's build output and runs console
 * lines, giving their output with colour codes dropped.
 */
abstract class StandinTest {
	/** A five-log oak trunk (y 64 to 68) under natural leaves. */
	static final String TREE = "fill 0 64 0 0 68 0 oak_log\nfill -2 69 -2 2 70 2 oak_leaves\n";
	
	@TempDir
	File dir;
	StandinServer s;
	
	StandinServer start(File plugin) {
		return s = StandinServer.start(dir, plugin);}
	
	StandinServer start() {
		return start(new File("target/classes"));}
	
	String run(String lines) {
		return clean(s.script(lines));}
	
	/** The lines joined, colour codes dropped. */
	static String clean(List<String> lines) {
		return String.join("\n", lines).replaceAll("\u001b\\[[0-9;]*m|§.", "");}
	
	File conf() {
		return new File(dir, "plugins/TreeChop/Config.yml");}
	
	String read(File f) {
		try {return Files.readString(f.toPath());}
		catch (IOException e) {throw new RuntimeException(e);}}
	
	void write(String path, String text) {
		try {
			File f = new File(dir, path);
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), text);}
		catch (IOException e) {throw new RuntimeException(e);}}
	
	@AfterEach
	void stop() {
		if (s != null) s.stop();}
}
