/*
 * Holds one exercise's description: the equipment it needs, one primary body part, a growable list
 * of secondary parts and a balanced flag. The constructor sets defaults (no equipment, balanced
 * true, empty secondary list) and leaves the primary part null until setPrimary is called. The
 * setters and addSecondary fill in the rest afterwards.
 */
package com.d6.tabata;

import java.util.ArrayList;
import java.util.List;

public class Exercise {
	private String name;
	private Equipment equipment;
	
	// Main muscle group(s) trained
	private BodyPart primary;
	private List<BodyPart> secondary;
	
	private boolean balanced;

	public enum BodyPart {
		ARMS, LEGS, CORE, CHEST, BACK, SHOULDERS
	}

	public enum Equipment {
		DUMBELLS, BARBELL, PULL_UP_BAR, MAT, BOX, NONE
	}

	public Exercise(String name) {
		this.name = name;
		this.secondary = new ArrayList<BodyPart>();
		this.balanced = true;
		this.equipment = Equipment.NONE;
	}
	
	public String getName() {
		return name;
	}
	
	public void addSecondary(BodyPart part) {
		secondary.add(part);
	}
	
	public Equipment getEquipment() {
		return equipment;
	}

	public BodyPart getPrimary() {
		return primary;
	}

	/**
	 * Returns the field itself, so a caller's changes to the list change this exercise's secondary
	 * parts.
	 */
	public List<BodyPart> getSecondary() {
		return secondary;
	}

	public boolean isBalanced() {
		return balanced;
	}

	public void setEquipment(Equipment equipment) {
		this.equipment = equipment;
	}

	public void setPrimary(BodyPart primary) {
		this.primary = primary;
	}

	public void setBalanced(boolean balanced) {
		this.balanced = balanced;
	}
	
	@Override
	public String toString() {
		return "Exercise [name=" + name + ", equipment=" + equipment
				+ ", primary=" + primary + ", secondary=" + secondary
				+ ", balanced=" + balanced + "]";
	}
}
