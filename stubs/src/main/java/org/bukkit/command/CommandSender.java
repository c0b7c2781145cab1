// Stand-in: not the real Paper 26.3 API.
package org.bukkit.command;

public interface CommandSender { void sendMessage(String message); boolean hasPermission(String name); }
