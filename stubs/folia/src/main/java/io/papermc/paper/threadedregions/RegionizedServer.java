package io.papermc.paper.threadedregions;

/** Stand-in: marker class only. On the stand-in server's class path it makes the server a Folia one. */
public final class RegionizedServer {
	private RegionizedServer() {}
}
