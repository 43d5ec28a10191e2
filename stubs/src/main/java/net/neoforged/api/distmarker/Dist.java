// Stand-in for NeoForge's distribution marker: client or dedicated server.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
