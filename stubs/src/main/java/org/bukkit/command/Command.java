// Stand-in: not the real Paper 26.3 API.
package org.bukkit.command;

public class Command {
    public Command(String name) {}
}
