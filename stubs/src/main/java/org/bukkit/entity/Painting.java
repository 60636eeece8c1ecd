// Stand-in for Bukkit: a painting.
package org.bukkit.entity;

public interface Painting extends Hanging {
}
