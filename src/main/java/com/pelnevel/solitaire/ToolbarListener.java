/*
 * Actions a Toolbar forwards when its buttons or their labels are tapped.
 */
package com.pelnevel.solitaire;

public interface ToolbarListener {
	public void	undo();
	public void	play();
	public void	daily();
	public void	hints();
	public void	settings();
	public void autoComplete();
	public void winning();
	public void	google();
	public void crossPromo();
}
