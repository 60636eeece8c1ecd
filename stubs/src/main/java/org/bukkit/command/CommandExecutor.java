// Stand-in for Bukkit: MyPlugin implements it but defines no command, so it holds no member here.
package org.bukkit.command;

public interface CommandExecutor {
}
