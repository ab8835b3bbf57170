/*
 * Turns one route instruction into the texts and icon that a list row shows. Traffic information
 * takes precedence and replaces everything else. Otherwise turn info sets the icon and text, and
 * follow-road info can override the text and supplies the icon when the turn icon is missing or
 * invalid. turnInformation is set only from turn info, which lets the adapter tell whether the
 * instruction text merely repeats the turn text.
 */
package com.zenrelor.maps5.navigation;

import android.content.Context;

import com.zenrelor.maps5.map.data.R66Icon;

public class RouteDescriptionItem 
{
	public String instructiontext;
	public String bottomInfo;
	
	public String turnInformation;
	
	private final R66RouteInstruction routeInstruction;
	public R66Icon icon;
	
	public RouteDescriptionItem(Context ctx, R66RouteInstruction instruction)
	{
		this.routeInstruction = instruction;
		
		instructiontext = null;
		bottomInfo = null;
		icon = null;
		
		if (instruction.hasTrafficInfo())
		{
			R66RouteInstruction.R66RouteInstructionDetail trafficInfo = instruction.getDetail(R66RouteInstruction.TRouteInstructionOpts.kHasTrafficInfo);
			this.icon = trafficInfo.icon;
			this.instructiontext = trafficInfo.text;
		}
		else
		{
			if (instruction.hasTurnInfo())
			{
				R66RouteInstruction.R66RouteInstructionDetail turnInfo = instruction.getDetail(R66RouteInstruction.TRouteInstructionOpts.kHasTurnInfo);
				this.icon = turnInfo.icon;
				this.instructiontext = turnInfo.text;
				turnInformation = turnInfo.text;
			}
			if (instruction.hasFollowRoadInfo())
			{
				R66RouteInstruction.R66RouteInstructionDetail followRoadInfo = instruction.getDetail(R66RouteInstruction.TRouteInstructionOpts.kHasFollowRoadInfo);
				// Example: a turn icon that is invalid plus follow-road info with text gives the
				// follow-road icon and follow-road text, while turnInformation keeps the turn
				// text.
				if ((this.icon == null) || !this.icon.isValid())
					this.icon = followRoadInfo.icon;
				if (followRoadInfo.text != null)
					this.instructiontext = followRoadInfo.text;
			}
		}
	}
	
	public final R66RouteInstruction getRouteInstruction()
	{
		return this.routeInstruction;
	}
	
	public final R66Icon getIcon()
	{
		return this.icon;
	}
	
}
