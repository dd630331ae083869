package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The game's music: one looping track at a time, /snd/<n>.mid; volume 0 keeps it silent.
// A phone or emulator without sound leaves the game silent and running.
public class Sound {
	public int track;
	public int volume = 100;
	public boolean playing;
	private Player player;

	public void playTrack(int n) {
		// Stopping first clears playing, so resume starts the new track.
		this.stop();
		this.track = n;
		this.resume();
	}

	// Sound on, then track n
	public void playMusic(int n) {
		this.volume = 100;
		this.playTrack(n);
	}

	public void setVolume(int volume) {
		this.volume = volume;
		if(volume == 0)
			this.stop();
	}

	// The track resume() plays next
	public void select(int n) {
		// Selecting the track already chosen keeps it playing.
		if(n != this.track) {
			this.stop();
			this.track = n;
		}
	}

	// Plays the selected track unless it plays already or the sound is off
	public void resume() {
		if(this.playing || this.volume == 0)
			return;
		// playing is set before the player is made, so a failed attempt is not retried on each
		// resume until stop clears it.
		this.playing = true;
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(
				new StringBuffer("/snd/").append(this.track).append(".mid").toString()), "audio/midi");
			// A loop count of -1 repeats the track without end.
			this.player.setLoopCount(-1);
			this.player.start();
		} catch(Exception e) {
			this.player = null;
		}
	}

	public void stop() {
		this.playing = false;
		if(this.player != null) {
			this.player.close();
			this.player = null;
		}
	}

	public void pause() {
		this.stop();
	}
}
