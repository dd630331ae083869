/*
 * Runs one playable level from load to exit. The constructor loads the level for the campaign's
 * current world and level. The base screen's stepwise hooks, loadingStep and initSprites, then
 * build the HUD, the tiled backdrop, the player, guards, traps, enemies and pause menu, one piece
 * per call. update drives a state machine: 0 start, 1 opening animation, 2 play, 3 pause menu, 4
 * prompt after death, 5 world finished; play is split further into steps for fighting, walking to
 * the stage edge and scrolling onward. The current stage is shared through Progress.stage,
 * progression flags are read from and written to Campaign, and screen changes are requested with
 * Keys.sendEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LevelScreen extends BaseScreen {
   /**
    * Copied from Campaign.worldIndex at construction. Together with levelIndex it picks the level
    * to load, and it also decides which rows buildShopLayerA and buildShopLayerB lay out.
    */
   protected int worldIndex;
   protected int levelIndex;
   /**
    * Recomputed by updateSpawns on every play frame. It is true when the current stage's count in
    * enemySpawned has dropped to zero or below.
    */
   private boolean enemiesCleared;
   /**
    * Enemies still to be released in the current stage. It is loaded from level.waveSizes when
    * enemies are created and again on each stage change, and it drops by one for each enemy
    * revived in updateSpawns.
    */
   private int waveLeft;
   protected Player player;
   /**
    * Top-level phase read by update and paint. Values 3 (menu) and 4 (death prompt) stop unit
    * animation, and paint draws the menu layers only while this is 3.
    */
   protected int state;
   /**
    * Always four entries, filled in initSprites steps 5 down to 2, so guards[3] is created first
    * and guards[0] last.
    */
   protected Guard[] guards;
   protected Trap[] traps;
   protected Enemy[] enemies;
   /**
    * Per-stage live count. It starts as the number of configured enemies whose stage column names
    * that stage, updateSpawns lowers it when an enemy reaches frame 33, and it rises again for
    * each revived enemy.
    */
   protected int[] enemySpawned;
   /**
    * Holds the player, the four guards, the traps and the enemies in that order. update animates
    * the entries held here, while paint goes through sortedOrder instead.
    */
   protected Progress[] actors;
   // one row per unit: kind (0 player, 1 guard, 2 trap, 3 enemy), draw key, index in its array
   protected int[][] sortedOrder;
   /**
    * Indexed by a trap's type (column 0 of its level.trapData row) and paired entry for entry with
    * dataIds, which gives the second argument of the same addPart call.
    */
   protected static final int[] imageIds;
   protected static final int[] dataIds;
   /**
    * sort returns an array, and that result replaces sortedOrder each time it is called.
    */
   protected DrawOrder sorter;
   /**
    * Milliseconds counted in state 5 step 1; the world-finish step waits until it reaches 5000.
    */
   private int waitTimer;
   protected LevelData level;
   protected Backdrop backdrop;
   /**
    * Starts at 320 by 240, but the height is cut down to the map's pixel height when the map is
    * shorter than that.
    */
   protected int viewWidth;
   protected int viewHeight;
   /**
    * Built with 18 parts in loadingStep case 2. updateGauges reads part 3's boxes as the full bar
    * widths, resizes parts 4 and 5 as the fills, and flips part 6's frame; updateSpawns and the
    * play steps switch part 0 between frames 0 and 1.
    */
   protected ScreenBuffer hud;
   /**
    * Pixel width of the current stage, set by setStageBounds. The camera clamps scrolling against
    * it.
    */
   protected int stageWidth;
   /**
    * World x where the current stage begins: 0 for stage 0, otherwise the previous entry of
    * level.stageEnds.
    */
   protected int stageStart;
   /**
    * Width of the following stage, capped at 320, and 320 on the last stage. scrollIntro slides
    * the view by this much.
    */
   protected int nextStageWidth;
   /**
    * Text ids for the pause menu. Entries 0 to 2 give the heading for cursor positions 0 to 2, and
    * entries 3 and 4 give the two fixed labels.
    */
   public static final int[] menuTextIds;
   /**
    * Three parts. Part 0 is the panel, whose frame follows the cursor; parts 1 and 2 are the two
    * buttons, where frame 21 marks the selected one and frame 3 the other.
    */
   protected ScreenBuffer menuLayer;
   protected Widget menuText;
   /**
    * Both shop layers are built once in initSprites and start hidden; updateMenuSelection shows
    * layer A for cursor 1 and layer B for cursor 2.
    */
   protected ScreenBuffer shopLayerA;
   protected ScreenBuffer shopLayerB;
   /**
    * Pause-menu cursor, kept in the range 0 to 2 by updateMenuSelection.
    */
   protected int menuCursor;
   /**
    * 0 while the panel's opening animation runs, 1 once menu input is accepted.
    */
   protected int menuPhase;
   /**
    * One text id per Campaign hint flag, in the same priority order that showDialog and
    * updateDialog test the flags.
    */
   private static final int[] dialogTextIds;
   protected Widget dialog;
   protected Widget confirmDialog;
   /**
    * Milliseconds into a stage transition or the final exit. scrollIntro turns it into a scroll
    * position, and values from 3000 up count as done.
    */
   private int phaseTimer;

   /**
    * Copies the campaign indices, loads the level and hands its start point, stage ends and stage
    * limits to Progress, so the shared unit state describes this level before any unit is made.
    */
   public LevelScreen() {
      this.worldIndex = Campaign.worldIndex;
      this.levelIndex = Campaign.levelIndex;
      this.state = 0;
      this.step = 0;
      this.sorter = new DrawOrder();
      this.level = GameMain.level;
      // Four levels per world: world 2, level 1 loads level 2 * 4 + 1 = 9.
      this.level.load(this.worldIndex * 4 + this.levelIndex);
      this.level.buildTiles();
      this.level.buildCollision();
      // Progress is static and shared with every unit, so it must be reset and filled again for
      // each new level.
      Progress.halted = false;
      Progress.setPlayerStart(this.level.playerStart);
      Progress.setStageEnds(this.level.stageEnds);
      Progress.setStageLimits(this.level.stageBounds);
   }

   /**
    * Performs one loading stage per call. A fresh screen starts at 0, which jumps to 3, and each
    * later stage lowers loadStep by one: backdrop (3), HUD parts (2), HUD depth and display (1).
    * Case 1 relies on case 2 having created hud.
    */
   public void loadingStep() {
      switch (this.loadStep) {
         case 0:
            // Jumping straight to 3 makes the backdrop the first thing built.
            this.loadStep = 3;
            break;
         case 1:
            this.hud.setDepth(50);
            this.show(this.hud);
            --this.loadStep;
            break;
         case 2:
            this.hud = new ScreenBuffer();
            // 18 matches the parts added below: nine single addPart calls plus nine more in the
            // loop.
            this.hud.allocate(18);
            this.hud.addPart(5121, 5120, 0, 320, 0);
            this.hud.addPart(3081, 3076, this.level.stageKind, 320, 240);
            this.hud.addPart(3081, 3076, 4, 0, 240);
            // Counts earlier worlds whose levelUnlocked[world][1] flag is set. In world 3 with
            // worlds 0 and 2 flagged the count is 2, so the next two parts get frames 2 and 10.
            int clearedWorlds = 0;

            for(int world = 0; world < this.worldIndex; ++world) {
               if(Campaign.levelUnlocked[world][1]) {
                  ++clearedWorlds;
               }
            }

            this.hud.addPart(3080, 3075, clearedWorlds, 0, 0);
            this.hud.addPart(3080, 3075, clearedWorlds + 8, 0, 0);
            this.hud.addPart(3080, 3075, 7, 0, 0);
            this.hud.addPart(3080, 3075, 6, 0, 0);
            this.hud.addPart(3079, 3074, 0, 160, 240);
            this.hud.addPart(3079, 3074, 3, 160, 240);

            // Nine identical parts placed at 0,0. They fill hud slots 9 to 17.
            for(int i = 0; i < 9; ++i) {
               this.hud.addPart(3079, 3074, 2, 0, 0);
            }

            --this.loadStep;
            break;
         case 3:
            // The backdrop is created and filled only once; later passes through this case just
            // reset its scroll.
            if(this.backdrop == null) {
               this.viewWidth = 320;
               this.viewHeight = 240;
               // Clamps the view to the map's height. With tileH 16 and mapRows 12 the map is 192
               // pixels tall, so viewHeight becomes 192.
               if(this.viewHeight > this.level.tileH * this.level.mapRows) {
                  this.viewHeight = this.level.tileH * this.level.mapRows;
               }

               this.backdrop = Backdrop.create(this.viewWidth, this.viewHeight);
               this.backdrop.setMap(this.level.mapCols, this.level.mapRows, Resources.getImage(this.level.imageName), this.level.tileW, this.level.tileH);

               // level.tiles is stored row by row: cell (col, row) is read from tiles[row *
               // mapCols + col].
               for(int row = 0; row < this.level.mapRows; ++row) {
                  for(int col = 0; col < this.level.mapCols; ++col) {
                     this.backdrop.setTile(col, row, this.level.tiles[row * this.level.mapCols + col]);
                  }
               }
            }

            // Every loading pass leaves the view at the world origin; play then moves it through
            // followPlayerCamera.
            this.backdrop.setScroll(0, 0);
            --this.loadStep;
      }

   }

   /**
    * Draws the backdrop first, then each unit in sortedOrder order so later rows cover earlier
    * ones, then the overlays for the current state. The loop exits only through the return after
    * the overlays.
    */
   public void paint(Graphics graphics) {
      if(this.backdrop != null) {
         this.backdrop.paint(graphics);
      }

      int i = 0;

      while(true) {
         if(i >= this.sortedOrder.length) {
            // While paused (state 3), the menu panel, its text and whichever shop layer is visible
            // are drawn above the units. Otherwise the hint dialog and the death prompt are drawn,
            // each only if it exists.
            if(this.state == 3) {
               if(this.menuLayer.isVisible()) {
                  this.menuLayer.paint(graphics);
               }

               if(this.menuText.isVisible()) {
                  this.menuText.paint(graphics);
               }

               if(this.shopLayerA.isVisible()) {
                  this.shopLayerA.paint(graphics);
               }

               if(this.shopLayerB.isVisible()) {
                  this.shopLayerB.paint(graphics);
               }
            } else {
               if(this.dialog != null && this.dialog.isVisible()) {
                  this.dialog.paint(graphics);
               }

               if(this.confirmDialog != null) {
                  this.confirmDialog.paint(graphics);
               }
            }

            return;
         }

         // Column 0 holds the unit kind and column 2 the index into that kind's array; the player
         // has no index to use.
         switch(this.sortedOrder[i][0]) {
            case 0:
               this.player.paint(graphics);
               break;
            case 1:
               this.guards[this.sortedOrder[i][2]].paint(graphics);
               break;
            case 2:
               this.traps[this.sortedOrder[i][2]].paint(graphics);
               break;
            case 3:
               this.enemies[this.sortedOrder[i][2]].paint(graphics);
         }

         ++i;
      }
   }

   /**
    * Builds the level's units and menu one piece per call, steered by initStep. The order is 0
    * (player and guard array), 10 (menu panel), 9 and 8 (shop layers, which read the panel's boxes
    * and so need it first), 7 (menu text), 6 (trap array), then 11 upward one trap per call, then
    * 5 to 2 one guard each, and finally 1, which creates enemies and builds the draw order once
    * guards and traps exist.
    */
   public void initSprites() {
      switch(this.initStep) {
         case 0:
            this.player = new Player();
            // Skips ahead to the menu steps; the guard array is only sized here and filled later
            // in steps 5 to 2.
            this.initStep = 10;
            this.guards = new Guard[4];
            break;
         case 1:
            this.spawnEnemies();
            int slot = 0;
            // One player plus four guards, then every trap and enemy. With 2 traps and 6 enemies
            // this gives 13 actor slots and 13 draw-order rows.
            this.actors = new Progress[5 + this.traps.length + this.enemies.length];
            this.sortedOrder = new int[this.actors.length][3];
            this.actors[slot] = this.player;
            this.sortedOrder[slot][0] = 0;
            this.sortedOrder[slot][1] = this.player.getDrawKey(0);
            this.sortedOrder[slot][2] = 0;
            ++slot;

            int i;
            for(i = 0; i < 4; ++i) {
               this.actors[slot] = this.guards[i];
               this.sortedOrder[slot][0] = 1;
               this.sortedOrder[slot][1] = this.guards[i].getDrawKey(0);
               this.sortedOrder[slot][2] = i;
               ++slot;
            }

            for(i = 0; i < this.traps.length; ++i) {
               this.actors[slot] = this.traps[i];
               this.sortedOrder[slot][0] = 2;
               this.sortedOrder[slot][1] = this.traps[i].getDrawKey(0);
               this.sortedOrder[slot][2] = i;
               ++slot;
            }

            for(i = 0; i < this.enemies.length; ++i) {
               this.actors[slot] = this.enemies[i];
               this.sortedOrder[slot][0] = 3;
               this.sortedOrder[slot][1] = this.enemies[i].getDrawKey(0);
               this.sortedOrder[slot][2] = i;
               ++slot;
            }

            // Rows are filled in actor order, and the sort reorders them by the draw key in column
            // 1.
            this.sortedOrder = this.sorter.sort(this.sortedOrder, this.sortedOrder.length);
            --this.initStep;
            break;
         case 2:
         case 3:
         case 4:
         case 5:
            // Steps 5, 4, 3 and 2 create guards 3, 2, 1 and 0, and each guard is given its own
            // index.
            this.guards[this.initStep - 2] = new Guard();
            this.guards[this.initStep - 2].setIndex(this.initStep - 2);
            --this.initStep;
            break;
         case 6:
            this.traps = new Trap[this.level.trapCount];
            // Trap construction starts at step 11, so step 11 + t builds trap t.
            this.initStep = 11;
            break;
         case 7:
            this.menuText = new Widget();
            this.menuText.setItemCount(3);
            this.menuText.addEntry(0, 0, 0);
            this.menuText.addEntry(0, 0, 0);
            this.menuText.addEntry(0, 0, 0);
            --this.initStep;
            break;
         case 8:
            this.shopLayerB = new ScreenBuffer();
            this.shopLayerB.allocate(41);
            this.buildShopLayerB();
            this.shopLayerB.setVisible(false);
            --this.initStep;
            break;
         case 9:
            this.shopLayerA = new ScreenBuffer();
            this.shopLayerA.allocate(41);
            this.buildShopLayerA();
            this.shopLayerA.setVisible(false);
            --this.initStep;
            break;
         case 10:
            // The panel gets three parts: the frame area at x 160 and two buttons, both on frame 3
            // (unselected).
            this.menuCursor = 0;
            this.menuLayer = new ScreenBuffer();
            this.menuLayer.allocate(3);
            this.menuLayer.addPart(3077, 3072, 0, 160, 0);
            this.menuLayer.addPart(3077, 3072, 3, 0, 0);
            this.menuLayer.addPart(3077, 3072, 3, 0, 0);
            this.menuLayer.setVisible(false);
            // advance the menu animation by a full second in one step
            int savedTime = frameTime;
            frameTime = 1000;
            this.menuLayer.animate();
            // frameTime is shared with every later animate call, so it is restored straight after
            // this one call.
            frameTime = savedTime;
            --this.initStep;
            break;
         default:
            // Columns of a level.trapData row used here: 0 type (index into imageIds and dataIds),
            // 1 and 2 position, 3 stage.
            int trap = this.initStep - 11;
            this.traps[trap] = new Trap();
            this.traps[trap].setStage(this.level.trapData[trap][3]);
            this.traps[trap].allocate(1);
            this.traps[trap].addPart(imageIds[this.level.trapData[trap][0]], dataIds[this.level.trapData[trap][0]], 0, 0, 0);
            this.traps[trap].setType(this.level.trapData[trap][0]);
            this.traps[trap].setPosition(0, this.level.trapData[trap][1], this.level.trapData[trap][2]);
            ++this.initStep;
            // With trapCount 3, steps 11, 12 and 13 build traps 0 to 2; after the third, initStep
            // is 14, 14 - 11 = 3 reaches the count, so all traps are registered with Progress and
            // the steps move on to the guards at 5.
            if(this.initStep - 11 >= this.level.trapCount) {
               Progress.register(this.traps);
               this.initStep = 5;
            }
      }

   }

   /**
    * Replaces any earlier hint dialog with a fresh one for the first Campaign hint flag that is
    * set, testing start hint, low health, bonus and final in that order. When no flag is set,
    * dialog is left null.
    */
   public void showDialog() {
      if(this.dialog != null) {
         this.dialog.dispose();
         this.dialog = null;
      }

      // At least one flag must be set, because the text chosen below always comes from one of the
      // four flags.
      if(Campaign.showStartHint || Campaign.showLowHealth || Campaign.showBonus || Campaign.showFinal) {
         this.dialog = new TextMenu();
         this.dialog.setItemCount(1);
         this.dialog.addText(Text.get(26), 0, 0);
         this.dialog.setAlignment(0);
         if(Campaign.showStartHint) {
            this.dialog.setText(Text.get(dialogTextIds[0]));
         } else if(Campaign.showLowHealth) {
            this.dialog.setText(Text.get(dialogTextIds[1]));
         } else if(Campaign.showBonus) {
            this.dialog.setText(Text.get(dialogTextIds[2]));
         } else if(Campaign.showFinal) {
            this.dialog.setText(Text.get(dialogTextIds[3]));
         }

         // Option id 18 is the value updateDialog waits for before it closes the dialog.
         int[] options = new int[]{18};
         this.dialog.setOptionCount(options.length);
         this.dialog.setOptions(options);
         this.dialog.layout();
         this.dialog.setCancelable(true);
         this.dialog.setDelay(60);
         this.dialog.setLoop(true);
         // The HUD stays hidden while the dialog is up; updateDialog shows it again when the
         // dialog closes.
         this.hud.setVisible(false);
      }

   }

   /**
    * Lays out shop layer A as rows of slots beneath the panel. Each row records the next part
    * index, adds a container part centred on box 4 of panel frame 2 and moved down by one box
    * height per row, then adds one marker part (frame 5 or 6) on each of the container's boxes. In
    * this code container frames 7, 8, 9, 10 and 11 are always given 1, 2, 3, 4 and 5 markers
    * respectively.
    */
   public void buildShopLayerA() {
      int row = 0;
      // The anchor box is read from panel frame 2. Frame 0 is reset when the menu opens, so
      // leaving the panel on frame 2 here has no lasting effect.
      this.menuLayer.setFrame(0, 2);
      int[] anchor = this.menuLayer.getBox(0, 4);
      int part;
      switch(this.worldIndex) {
         case 2:
            // part is read before addPart, so it is the index the new container takes. If the
            // layer already holds 3 parts, the container becomes part 3 and its boxes are read
            // with getBox(3, k).
            part = this.shopLayerA.getPartCount();
            this.shopLayerA.addPart(3077, 3072, 9, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerA.getBox(part, 0);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 1);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 2);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         case 3:
            part = this.shopLayerA.getPartCount();
            this.shopLayerA.addPart(3077, 3072, 10, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerA.getBox(part, 0);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 1);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 2);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 3);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         case 4:
            part = this.shopLayerA.getPartCount();
            this.shopLayerA.addPart(3077, 3072, 11, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerA.getBox(part, 0);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 1);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 2);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 3);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 4);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         default:
            part = this.shopLayerA.getPartCount();
            this.shopLayerA.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerA.getBox(part, 0);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerA.getBox(part, 1);
            this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
      }

      // The second row depends on world and unlocks: three slots from world 4 with item 11's first
      // flag, two slots from world 1, otherwise one slot.
      if(this.worldIndex > 3 && Campaign.itemUnlocked[11][0]) {
         part = this.shopLayerA.getPartCount();
         this.shopLayerA.addPart(3077, 3072, 9, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerA.getBox(part, 0);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 1);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 2);
         this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         ++row;
      } else if(this.worldIndex > 0) {
         part = this.shopLayerA.getPartCount();
         this.shopLayerA.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerA.getBox(part, 0);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 1);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      } else {
         part = this.shopLayerA.getPartCount();
         this.shopLayerA.addPart(3077, 3072, 7, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerA.getBox(part, 0);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      }

      if(this.worldIndex > 0 && Campaign.itemUnlocked[7][0]) {
         part = this.shopLayerA.getPartCount();
         this.shopLayerA.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerA.getBox(part, 0);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 1);
         this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         ++row;
      }

      if(this.worldIndex > 2 && (Campaign.itemUnlocked[8][0] || Campaign.itemUnlocked[9][0])) {
         part = this.shopLayerA.getPartCount();
         this.shopLayerA.addPart(3077, 3072, 9, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerA.getBox(part, 0);
         this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 1);
         this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerA.getBox(part, 2);
         this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      }

      // Every world gets this closing two-slot row. The most a single build can add to layer A is
      // 20 parts, which fits the 41 allocated.
      part = this.shopLayerA.getPartCount();
      this.shopLayerA.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
      scratch = this.shopLayerA.getBox(part, 0);
      this.shopLayerA.addPart(3077, 3072, 5, scratch[0], scratch[1]);
      scratch = this.shopLayerA.getBox(part, 1);
      this.shopLayerA.addPart(3077, 3072, 6, scratch[0], scratch[1]);
      ++row;
   }

   /**
    * Same layout scheme as buildShopLayerA, but it uses panel frame 3 as the anchor, the second
    * unlock column of Campaign.itemUnlocked, and lower world thresholds. Its first row has 2 slots
    * in world 0, 3 in world 1, 4 in world 2 and 5 from world 3 on.
    */
   public void buildShopLayerB() {
      int row = 0;
      // Frame 3 gives the anchor box for this layer, so its rows can start at a different place
      // from layer A's.
      this.menuLayer.setFrame(0, 3);
      int[] anchor = this.menuLayer.getBox(0, 4);
      int part;
      switch(this.worldIndex) {
         case 0:
            part = this.shopLayerB.getPartCount();
            this.shopLayerB.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerB.getBox(part, 0);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 1);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         case 1:
            part = this.shopLayerB.getPartCount();
            this.shopLayerB.addPart(3077, 3072, 9, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerB.getBox(part, 0);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 1);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 2);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         case 2:
            part = this.shopLayerB.getPartCount();
            this.shopLayerB.addPart(3077, 3072, 10, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerB.getBox(part, 0);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 1);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 2);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 3);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
            break;
         default:
            part = this.shopLayerB.getPartCount();
            this.shopLayerB.addPart(3077, 3072, 11, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
            scratch = this.shopLayerB.getBox(part, 0);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 1);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 2);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 3);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            scratch = this.shopLayerB.getBox(part, 4);
            this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
            ++row;
      }

      if(this.worldIndex > 2) {
         part = this.shopLayerB.getPartCount();
         this.shopLayerB.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerB.getBox(part, 0);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(part, 1);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      } else {
         part = this.shopLayerB.getPartCount();
         this.shopLayerB.addPart(3077, 3072, 7, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerB.getBox(part, 0);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      }

      // Items 7, 8 and 9 are tested in column 1 here, while layer A tests column 0.
      if(this.worldIndex > 0 && Campaign.itemUnlocked[7][1]) {
         part = this.shopLayerB.getPartCount();
         this.shopLayerB.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerB.getBox(part, 0);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(part, 1);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         ++row;
      }

      // Unlike layer A, this row can appear from world 2.
      if(this.worldIndex > 1 && (Campaign.itemUnlocked[8][1] || Campaign.itemUnlocked[9][1])) {
         part = this.shopLayerB.getPartCount();
         this.shopLayerB.addPart(3077, 3072, 9, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerB.getBox(part, 0);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(part, 1);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(part, 2);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
         ++row;
      }

      part = this.shopLayerB.getPartCount();
      this.shopLayerB.addPart(3077, 3072, 8, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
      scratch = this.shopLayerB.getBox(part, 0);
      this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
      scratch = this.shopLayerB.getBox(part, 1);
      this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
      ++row;
      // This extra row comes after the closing row and does not advance row. At most 24 parts are
      // added to this layer, within its 41.
      if(this.worldIndex > 3 && Campaign.itemUnlocked[11][1]) {
         int lastPart = this.shopLayerB.getPartCount();
         this.shopLayerB.addPart(3077, 3072, 10, anchor[0] + anchor[2] / 2, anchor[1] + anchor[3] * row);
         scratch = this.shopLayerB.getBox(lastPart, 0);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(lastPart, 1);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(lastPart, 2);
         this.shopLayerB.addPart(3077, 3072, 5, scratch[0], scratch[1]);
         scratch = this.shopLayerB.getBox(lastPart, 3);
         this.shopLayerB.addPart(3077, 3072, 6, scratch[0], scratch[1]);
      }

   }

   /**
    * Creates every enemy listed in level.enemyData and counts them per stage, then registers them
    * with Progress and loads the current stage's wave size. Null groups are skipped, and enemies
    * are created in group order, then member order.
    */
   public void spawnEnemies() {
      this.enemySpawned = new int[this.level.stageCount];

      for(int stage = 0; stage < this.enemySpawned.length; ++stage) {
         this.enemySpawned[stage] = 0;
      }

      this.enemies = new Enemy[this.level.enemyTotal];
      int count = 0;

      while(count < this.enemies.length) {
         for(int group = 0; group < this.level.enemyData.length; ++group) {
            if(this.level.enemyData[group] != null) {
               for(int member = 0; member < this.level.enemyData[group].length; ++member) {
                  this.enemies[count] = new Enemy();
                  this.enemies[count].configure(group, member);
                  // Column 3 of an enemy's data row names its stage, so that stage's count goes up
                  // for each enemy configured there.
                  ++this.enemySpawned[this.level.enemyData[group][member][3]];
                  ++count;
               }
            }
         }
      }

      Progress.register(this.enemies);
      this.enemiesCleared = true;
      // waveSizes must have an entry for the stage Progress holds at load time.
      this.waveLeft = this.level.waveSizes[Progress.stage];
   }

   /**
    * Turns the cumulative right edges in level.stageEnds into the current stage's start and width
    * and the next stage's width. With stageEnds {600, 1000, 1500} at stage 1 this gives stageStart
    * 600 and stageWidth 400; the next width is 500, capped to 320.
    */
   public void setStageBounds() {
      if(Progress.stage == 0) {
         if(this.level.stageEnds.length == 1) {
            this.stageWidth = this.level.stageEnds[Progress.stage];
            this.nextStageWidth = 320;
            this.stageStart = 0;
         } else {
            this.stageWidth = this.level.stageEnds[Progress.stage];
            // Stage 0 of a level with several stages starts at 0, so its width is simply its end.
            this.nextStageWidth = this.level.stageEnds[Progress.stage + 1] - this.stageWidth;
            this.stageStart = 0;
         }
      } else if(Progress.stage + 1 == this.level.stageEnds.length) {
         // On the last stage there is no next stage, so a full screen of 320 is used as the width
         // scrollIntro slides through.
         this.stageWidth = this.level.stageEnds[Progress.stage] - this.level.stageEnds[Progress.stage - 1];
         this.nextStageWidth = 320;
         this.stageStart = this.level.stageEnds[Progress.stage - 1];
      } else {
         this.stageWidth = this.level.stageEnds[Progress.stage] - this.level.stageEnds[Progress.stage - 1];
         this.nextStageWidth = this.level.stageEnds[Progress.stage + 1] - this.level.stageEnds[Progress.stage];
         this.stageStart = this.level.stageEnds[Progress.stage - 1];
      }

      if(this.nextStageWidth > 320) {
         this.nextStageWidth = 320;
      }

   }

   /**
    * Centres the view on the player in stage-local coordinates and clamps it so it never shows
    * beyond the stage, then applies the same world offset to the backdrop and to every unit so
    * sprites stay aligned with the tiles.
    */
   public void followPlayerCamera() {
      int playerX = this.player.getX(0);
      // Working relative to the stage start keeps the clamps simple. With stageStart 600,
      // stageWidth 400 and player x 900, local x is 300, which is past 400 - 160, so scroll is 80
      // and the world offset is 680.
      playerX -= this.stageStart;
      int scroll;
      if(playerX < 160) {
         scroll = 0;
      } else if(playerX > this.stageWidth - 160) {
         scroll = this.stageWidth - 320;
      } else {
         scroll = playerX - 160;
      }

      // Every unit gets the same offset as the backdrop; a unit missed here would be drawn out of
      // place against the map.
      this.backdrop.setScroll(scroll + this.stageStart, 0);
      this.player.setViewOffset(scroll + this.stageStart, 0);

      int i;
      for(i = 0; i < this.guards.length; ++i) {
         this.guards[i].setViewOffset(scroll + this.stageStart, 0);
      }

      for(i = 0; i < this.traps.length; ++i) {
         this.traps[i].setViewOffset(scroll + this.stageStart, 0);
      }

      for(i = 0; i < this.enemies.length; ++i) {
         this.enemies[i].setViewOffset(scroll + this.stageStart, 0);
      }

   }

   /**
    * Slides the view from the right end of the current stage across the next stage's width,
    * linearly over 3000 ms of phaseTimer. The same offset is applied to the backdrop and every
    * unit.
    */
   public void scrollIntro() {
      int scroll;
      if(this.phaseTimer >= 3000) {
         scroll = this.stageWidth - 320 + this.nextStageWidth;
      } else {
         // Multiplication comes before the integer division so the result does not collapse to
         // zero. With stageWidth 600, nextStageWidth 320 and phaseTimer 1500 the scroll is 280 +
         // 160 = 440, before stageStart is added.
         scroll = this.stageWidth - 320 + this.nextStageWidth * this.phaseTimer / 3000;
      }

      this.backdrop.setScroll(scroll + this.stageStart, 0);
      this.player.setViewOffset(scroll + this.stageStart, 0);

      int i;
      for(i = 0; i < this.guards.length; ++i) {
         this.guards[i].setViewOffset(scroll + this.stageStart, 0);
      }

      for(i = 0; i < this.traps.length; ++i) {
         this.traps[i].setViewOffset(scroll + this.stageStart, 0);
      }

      for(i = 0; i < this.enemies.length; ++i) {
         this.enemies[i].setViewOffset(scroll + this.stageStart, 0);
      }

   }

   /**
    * Refreshes each row's draw key from its unit and sorts the rows again. Rows keep their kind
    * and index columns, so only the drawing order changes.
    */
   public void refreshDrawOrder() {
      for(int i = 0; i < this.sortedOrder.length; ++i) {
         switch(this.sortedOrder[i][0]) {
            case 0:
               this.sortedOrder[i][1] = this.player.getDrawKey(0);
               break;
            case 1:
               this.sortedOrder[i][1] = this.guards[this.sortedOrder[i][2]].getDrawKey(0);
               break;
            case 2:
               this.sortedOrder[i][1] = this.traps[this.sortedOrder[i][2]].getDrawKey(0);
               break;
            case 3:
               this.sortedOrder[i][1] = this.enemies[this.sortedOrder[i][2]].getDrawKey(0);
         }
      }

      this.sortedOrder = this.sorter.sort(this.sortedOrder, this.sortedOrder.length);
   }

   /**
    * Reads at most one input per frame, in priority order: menu press, crouch press, up held, down
    * held, left held, right held, attack press, jump press. It then turns that input into one
    * player action. A held direction therefore takes priority over attack and jump presses in the
    * same frame.
    */
   private void handlePlayerInput() {
      boolean menuKey = false;
      boolean crouchKey = false;
      boolean upHeld = false;
      boolean downHeld = false;
      boolean leftHeld = false;
      boolean rightHeld = false;
      boolean attackKey = false;
      boolean jumpKey = false;
      // Pressed keys trigger one-shot actions, while held keys give continuous movement.
      if(Keys.isPressed(12)) {
         menuKey = true;
      } else if(Keys.isPressed(13)) {
         crouchKey = true;
      } else if(Keys.isHeld(15)) {
         upHeld = true;
         // While climbing, left or right is read as well, so the player can move sideways on the
         // same frame.
         leftHeld = Keys.isHeld(14);
         rightHeld = Keys.isHeld(17);
      } else if(Keys.isHeld(16)) {
         downHeld = true;
         leftHeld = Keys.isHeld(14);
         rightHeld = Keys.isHeld(17);
      } else if(Keys.isHeld(14)) {
         leftHeld = true;
      } else if(Keys.isHeld(17)) {
         rightHeld = true;
      } else if(Keys.isPressed(9)) {
         attackKey = true;
      } else if(Keys.isPressed(11)) {
         jumpKey = true;
      } else {
         this.player.idle();
      }

      if(menuKey) {
         this.enterMenu();
      } else if(attackKey) {
         this.player.attack();
      } else if(jumpKey) {
         this.player.jump();
      } else if(crouchKey) {
         // Crouching is ignored on stages of kind 1 and 2.
         if(this.level.stageKind != 1 && this.level.stageKind != 2) {
            this.player.crouch();
         }
      } else if(upHeld) {
         this.player.climbUp();
         if(leftHeld) {
            this.player.moveLeft();
         } else if(rightHeld) {
            this.player.moveRight();
         }
      } else if(downHeld) {
         this.player.climbDown();
         if(leftHeld) {
            this.player.moveLeft();
         } else if(rightHeld) {
            this.player.moveRight();
         }
      } else if(leftHeld) {
         // Plain horizontal moves call stopMove first; climbing moves keep whatever motion is
         // already under way.
         this.player.stopMove();
         this.player.moveLeft();
      } else if(rightHeld) {
         this.player.stopMove();
         this.player.moveRight();
      } else {
         this.player.idle();
      }

   }

   /**
    * Flips HUD part 6 between frames 5 and 6 to follow player.activeIndex. It then resizes the
    * health and stamina fills (parts 4 and 5) against the full widths held in part 3's boxes 0 and
    * 1. Max health and max stamina must be nonzero, because both are divisors here.
    */
   public void updateGauges() {
      // Frames only change when they disagree with the active index: index 0 shows frame 6 and
      // index 1 shows frame 5.
      if(this.player.activeIndex == 0 && this.hud.getFrame(6) == 5) {
         this.hud.setFrame(6, 6);
      } else if(this.player.activeIndex == 1 && this.hud.getFrame(6) == 6) {
         this.hud.setFrame(6, 5);
      }

      // Example: a full width of 100 with 30 of 120 health gives a fill 25 wide, and the fill part
      // is moved 75 to the left.
      scratch = this.hud.getBox(3, 0);
      int fullWidth = scratch[2];
      scratch[2] = fullWidth * this.player.getHealth() / this.player.getMaxHealth();
      // The fill is kept at least one pixel wide even at zero health.
      if(scratch[2] == 0) {
         scratch[2] = 1;
      }

      this.hud.setBox(4, scratch);
      // The box is set before scratch[2] is reused for the missing amount, and that amount becomes
      // the fill's leftward offset.
      scratch[2] = fullWidth * (this.player.getMaxHealth() - this.player.getHealth()) / this.player.getMaxHealth();
      this.hud.setPosition(4, -scratch[2], 0);
      scratch = this.hud.getBox(3, 1);
      fullWidth = scratch[2];
      scratch[2] = fullWidth * this.player.getStamina() / this.player.getMaxStamina();
      if(scratch[2] == 0) {
         scratch[2] = 1;
      }

      this.hud.setBox(5, scratch);
      scratch[2] = fullWidth * (this.player.getMaxStamina() - this.player.getStamina()) / this.player.getMaxStamina();
      this.hud.setPosition(5, -scratch[2], 0);
   }

   /**
    * Retires enemies that reached frame 33 and updates whether the current stage is clear. While
    * the stage is clear and its wave still has enemies, it revives free enemies at a stage edge.
    * Once the wave is used up it moves play on: to the walk-out step when more stages follow,
    * otherwise to the next level or, after the fourth level, to the world-finish state.
    */
   public void updateSpawns() {
      for(int i = 0; i < this.enemies.length; ++i) {
         // Frame 33 counts as finished. The enemy is put back on frame 0, which marks it free for
         // reuse, and comes off the current stage's count.
         if(this.enemies[i].getFrame(0) == 33) {
            this.enemies[i].setFrame(0, 0);
            --this.enemySpawned[Progress.stage];
         }
      }

      // Counts at or below zero count as clear.
      if(this.enemySpawned[Progress.stage] <= 0) {
         this.enemiesCleared = true;
      } else {
         this.enemiesCleared = false;
      }

      if(this.enemiesCleared) {
         if(this.waveLeft > 0) {
            for(int i = 0; i < this.enemies.length; ++i) {
               // Only enemies on frame 0 are reused, and no more than waveLeft of them are revived
               // in one call.
               if(this.waveLeft > 0 && this.enemies[i].getFrame(0) == 0) {
                  // A random parity picks the side to enter from: odd gives the left edge (frame
                  // 9), otherwise the right edge (frame 10).
                  boolean fromLeft = GameMain.nextRandom() % 2 == 1;

                  this.enemies[i].init();
                  this.enemies[i].setStage(Progress.stage);
                  if(fromLeft) {
                     // The left edge is the stage start, 0 on stage 0; the y position is
                     // spawnRange[0] plus a random offset below spawnRange[1], which must be
                     // nonzero.
                     this.enemies[i].setPosition(this.enemies[i].activeIndex, Progress.stage == 0?0:this.level.stageEnds[Progress.stage - 1], this.level.spawnRange[0] + GameMain.nextRandom() % this.level.spawnRange[1]);
                     this.enemies[i].setFrame(this.enemies[i].activeIndex, 9);
                  } else {
                     this.enemies[i].setPosition(this.enemies[i].activeIndex, this.level.stageEnds[Progress.stage], this.level.spawnRange[0] + GameMain.nextRandom() % this.level.spawnRange[1]);
                     this.enemies[i].setFrame(this.enemies[i].activeIndex, 10);
                  }

                  ++this.enemySpawned[Progress.stage];
                  --this.waveLeft;
               }
            }
         } else if(Progress.stage + 1 < this.level.stageCount) {
            this.hud.setFrame(0, 1);
            ++this.step;
         } else if(++Campaign.levelIndex > 3) {
            this.state = 5;
            this.step = 0;
         } else {
            this.hud.setFrame(0, 1);
            ++this.step;
         }
      }

   }

   /**
    * Opens the pause menu unless it is already open or a dialog is up while the final flag is set.
    * Both buttons start unselected, every overlay except the panel is hidden, the HUD is hidden,
    * audio is paused, and menuPhase 0 makes updateMenu run the opening animation first.
    */
   public void enterMenu() {
      // Checking state 3 stops a second menu press from restarting the animation.
      if((this.dialog == null || !Campaign.showFinal) && this.state != 3) {
         this.state = 3;
         this.menuPhase = 0;
         this.menuLayer.setFrame(0, 0);
         this.menuLayer.setPosition(0, 160, 0);
         this.menuLayer.setFrame(1, 3);
         this.menuLayer.setFrame(2, 3);
         this.menuLayer.setVisible(true);
         this.shopLayerA.setVisible(false);
         this.shopLayerB.setVisible(false);
         this.menuText.setVisible(false);
         this.hud.setVisible(false);
         GameMain.audio.pause();
      }
   }

   /**
    * Phase 0 animates the panel until part 0 reaches frame 1, then places the three text entries
    * on the panel's boxes 0, 6 and 7 and the two buttons on boxes 4 and 5. Button 1 starts
    * selected, so confirming straight away resumes play. Phase 1 passes input to
    * updateMenuSelection.
    */
   public void updateMenu() {
      switch(this.menuPhase) {
         case 0:
            this.menuLayer.animate();
            if(this.menuLayer.getFrame(0) == 1) {
               this.menuCursor = 0;
               scratch = this.menuLayer.getBox(0, this.menuCursor);
               this.menuText.setEntry(0, Text.get(menuTextIds[this.menuCursor]), scratch[0], scratch[1], scratch[2], scratch[3]);
               scratch = this.menuLayer.getBox(0, 6);
               this.menuText.setEntry(1, Text.get(menuTextIds[3]), scratch[0], scratch[1], scratch[2], scratch[3]);
               scratch = this.menuLayer.getBox(0, 7);
               this.menuText.setEntry(2, Text.get(menuTextIds[4]), scratch[0], scratch[1], scratch[2], scratch[3]);
               this.menuText.setVisible(true);
               scratch = this.menuLayer.getBox(0, 4);
               this.menuLayer.setPosition(1, scratch[0], scratch[1]);
               // Frame 21 on button 1 makes it the default choice.
               this.menuLayer.setFrame(1, 21);
               scratch = this.menuLayer.getBox(0, 5);
               this.menuLayer.setPosition(2, scratch[0], scratch[1]);
               ++this.menuPhase;
            }
            break;
         case 1:
            this.updateMenuSelection();
      }

   }

   /**
    * Up and down move the cursor within 0 to 2, and the panel frame and heading are redrawn only
    * when the cursor actually moved. Left and right switch the selected button, but only on cursor
    * 0. Confirm acts on whichever button holds frame 21, whatever the cursor position.
    */
   public void updateMenuSelection() {
      boolean moved = false;
      boolean confirmed = false;
      if(Keys.isPressed(15)) {
         --this.menuCursor;
         // Pressing up at 0 (or down at 2) leaves moved false, so nothing is redrawn.
         if(this.menuCursor < 0) {
            this.menuCursor = 0;
         } else {
            moved = true;
         }
      } else if(Keys.isPressed(16)) {
         ++this.menuCursor;
         if(this.menuCursor > 2) {
            this.menuCursor = 2;
         } else {
            moved = true;
         }
      } else if(Keys.isPressed(14)) {
         if(this.menuCursor == 0 && this.menuLayer.getFrame(1) != 21) {
            this.menuLayer.setFrame(1, 21);
            this.menuLayer.setFrame(2, 3);
         }
      } else if(Keys.isPressed(17)) {
         if(this.menuCursor == 0 && this.menuLayer.getFrame(2) != 21) {
            this.menuLayer.setFrame(1, 3);
            this.menuLayer.setFrame(2, 21);
         }
      } else if(Keys.isPressed(18)) {
         confirmed = true;
      }

      if(moved) {
         // Panel frame is cursor + 1, so cursor 0 shows frame 1, the same frame phase 0 waited
         // for.
         this.menuLayer.setFrame(0, this.menuCursor + 1);
         scratch = this.menuLayer.getBox(0, this.menuCursor);
         this.menuText.setEntry(0, Text.get(menuTextIds[this.menuCursor]), scratch[0], scratch[1], scratch[2], scratch[3]);
         switch(this.menuCursor) {
            case 0:
               this.menuLayer.setStyle(3);
               this.menuText.setStyle(3);
               this.shopLayerA.setVisible(false);
               this.shopLayerB.setVisible(false);
               break;
            case 1:
               this.menuLayer.setStyle(1);
               this.menuText.setStyle(1);
               this.shopLayerA.setVisible(true);
               this.shopLayerB.setVisible(false);
               break;
            case 2:
               this.menuLayer.setStyle(1);
               this.menuText.setStyle(1);
               this.shopLayerA.setVisible(false);
               this.shopLayerB.setVisible(true);
         }
      } else if(confirmed) {
         // Button 1 resumes play: the HUD is shown again, state goes back to 2 and audio resumes.
         // Paint skips the menu layers outside state 3, so they need not be hidden here.
         if(this.menuLayer.getFrame(1) == 21) {
            this.hud.setVisible(true);
            this.state = 2;
            GameMain.audio.resume();
         } else if(this.menuLayer.getFrame(2) == 21) {
            Keys.sendEvent((short)10);
            GameMain.audio.select(0);
            GameMain.audio.resume();
         }
      }

   }

   /**
    * Handles input for the hint dialog. Left and right move the selection; confirming option 18
    * clears the first set hint flag, testing them in the same order as showDialog, so the cleared
    * flag matches the text shown. update only calls this while the final flag is set.
    */
   public void updateDialog() {
      boolean closed = false;
      if(Keys.isPressed(14)) {
         this.dialog.selectPrevious();
      } else if(Keys.isPressed(17)) {
         this.dialog.selectNext();
      }

      if(Keys.isPressed(18)) {
         // 18 is the only option id with an effect.
         switch(this.dialog.getSelected()) {
            case 18:
               closed = true;
            default:
         }
      }

      if(closed) {
         if(Campaign.showStartHint) {
            Campaign.showStartHint = false;
         } else if(Campaign.showLowHealth) {
            Campaign.showLowHealth = false;
         } else if(Campaign.showBonus) {
            Campaign.showBonus = false;
         } else if(Campaign.showFinal) {
            Campaign.showFinal = false;
         }

         // A follow-up dialog is built only while the final flag is still set; otherwise the
         // dialog is hidden and the HUD returns.
         if(!Campaign.showFinal) {
            this.dialog.setLoop(false);
            this.dialog.setVisible(false);
            this.hud.setVisible(true);
         } else {
            this.showDialog();
         }
      }

   }

   /**
    * Handles input for the prompt shown after death. Confirming option 22 sends event 9 and option
    * 28 sends event 1; any other selection does nothing.
    */
   public void updateConfirm() {
      boolean quit = false;
      boolean retry = false;
      if(Keys.isPressed(14)) {
         this.confirmDialog.selectPrevious();
      } else if(Keys.isPressed(17)) {
         this.confirmDialog.selectNext();
      } else if(Keys.isPressed(18)) {
         // Only one of left, right or confirm is handled per frame.
         switch(this.confirmDialog.getSelected()) {
            case 22:
               retry = true;
               break;
            case 28:
               quit = true;
         }
      }

      if(quit) {
         Keys.sendEvent((short)1);
      } else if(retry) {
         Keys.sendEvent((short)9);
      }

   }

   /**
    * Runs one frame. Nothing happens while the base screen is paused, and a pending final dialog
    * takes all input and freezes the level. Otherwise units on the player's layer are animated and
    * re-sorted, then the state machine runs.
    */
   public void update() {
      super.update();
      if(!this.paused) {
         // Only the dialog runs here; no unit animates and no timer advances until it is
         // dismissed.
         if(this.dialog != null && Campaign.showFinal) {
            this.updateDialog();
         } else {
            // Passes this frame's elapsed time to the shared Progress state used by every unit.
            Progress.frameDelta = frameTime;
            // Units stay frozen while the menu or the death prompt is up.
            if(this.state != 3 && this.state != 4) {
               if(this.actors != null) {
                  for(int i = 0; i < this.actors.length; ++i) {
                     // Only visible units on the player's layer animate; the rest keep their
                     // frame.
                     if(this.actors[i] != null && this.actors[i].getLayer() == this.player.getLayer() && this.actors[i].isVisible()) {
                        this.actors[i].animate();
                     }
                  }
               }

               this.refreshDrawOrder();
            }

            switch(this.state) {
               // Stage bounds must be set before the first camera update, which reads stageWidth
               // and stageStart.
               case 0:
                  this.state = 1;
                  this.setStageBounds();
                  GameMain.audio.resume();
                  break;
               case 1:
                  switch(this.step) {
                     case 0:
                        // Plays frame 5 for 1000 ms and then frame 1 for 100 ms on the player's
                        // part 0; step 1 waits until frame 1 appears before handing over control.
                        int[] frames = new int[]{5, 1};
                        int[] times = new int[]{1000, 100};
                        this.player.playSequence(0, frames, times);
                        ++this.step;
                        break;
                     case 1:
                        if(this.player.getFrame(0) == 1) {
                           ++this.step;
                        }
                        break;
                     case 2:
                        this.player.finishIntro();
                        this.step = 0;
                        this.state = 2;
                        break;
                  }
                  break;
               case 2:
                  // Death is checked before any step runs, so no other play logic runs on the
                  // frame the player dies.
                  if(this.player.isDead()) {
                     this.state = 4;
                     this.step = 0;
                     return;
                  }
                  switch(this.step) {
                     // Normal play: the camera follows the player, enemies spawn and retire, input
                     // is read and the gauges are redrawn.
                     case 0:
                        this.followPlayerCamera();
                        this.updateSpawns();
                        this.handlePlayerInput();
                        this.updateGauges();
                        break;
                     case 1:
                        this.followPlayerCamera();
                        this.handlePlayerInput();
                        // Uses the active part's right edge. For example, x 560 with width 40
                        // reaches a stage end of 600.
                        if(this.player.getX(this.player.activeIndex) + this.player.getWidth(this.player.activeIndex) >= this.level.stageEnds[Progress.stage]) {
                           if(Progress.stage + 1 < this.level.stageCount) {
                              ++this.step;
                           } else {
                              this.step = 4;
                           }
                        }
                        this.updateGauges();
                        break;
                     case 2:
                        // Part 0 goes back to frame 0, the player loses control and plays the same
                        // two-frame sequence as at level start, while phaseTimer restarts for the
                        // scroll.
                        this.hud.setFrame(0, 0);
                        this.followPlayerCamera();
                        this.phaseTimer = 0;
                        int[] frames = new int[]{5, 1};
                        int[] times = new int[]{1000, 100};
                        this.player.setControllable(false);
                        this.player.playSequence(this.player.activeIndex, frames, times);
                        ++this.step;
                        break;
                     case 3:
                        this.phaseTimer += frameTime;
                        // At 3000 ms the stage advances. Only the player and guards are told the
                        // new stage, and waveLeft is reloaded only when waveSizes has an entry for
                        // it.
                        if(this.phaseTimer >= 3000) {
                           this.phaseTimer = 3000;
                           ++Progress.stage;
                           // Progress.stage is shared, so the stage index must change before
                           // setStageBounds and the next spawns read it.
                           this.player.setStage(Progress.stage);

                           for(int i = 0; i < this.guards.length; ++i) {
                              this.guards[i].setStage(Progress.stage);
                           }

                           this.player.setControllable(true);
                           if(Progress.stage < this.level.waveSizes.length) {
                              this.waveLeft = this.level.waveSizes[Progress.stage];
                           }

                           this.enemiesCleared = true;
                           this.step = 0;
                           this.setStageBounds();
                           this.updateGauges();
                        } else {
                           this.scrollIntro();
                        }

                        // Returning here skips nothing, because the states switch ends right after
                        // this case.
                        return;
                     case 4:
                        // The final exit of a level: control is taken away, the player's boxes 0
                        // and 1 are set to a rectangle spanning 0 to the last stage end by 240,
                        // guards go back to frame 0 and the HUD is hidden.
                        this.hud.setFrame(0, 0);
                        this.phaseTimer = 0;
                        this.player.setControllable(false);
                        scratch[0] = 0;
                        scratch[1] = 0;
                        // scratch is reused as a four-value box: x, y, width, height.
                        scratch[2] = this.level.stageEnds[Progress.stage];
                        scratch[3] = 240;
                        this.player.setBox(0, scratch);
                        this.player.setBox(1, scratch);

                        for(int i = 0; i < this.guards.length; ++i) {
                           this.guards[i].setFrame(this.guards[i].activeIndex, 0);
                        }

                        ++this.step;
                        this.hud.setVisible(false);
                        break;
                     case 5:
                        // The timer grows by twice the frame time, so the slide takes about 1500
                        // ms of real time before audio stops and event 9 is sent. On the last
                        // stage nextStageWidth is 320, so the view slides a full screen past the
                        // stage end.
                        if(this.phaseTimer > 3000) {
                           GameMain.audio.stop();
                           Keys.sendEvent((short)9);
                           return;
                        }

                        this.phaseTimer += frameTime * 2;
                        this.scrollIntro();
                        break;
                  }
                  break;
               case 3:
                  this.updateMenu();
                  break;
               case 4:
                  switch(this.step) {
                     case 0:
                        this.hud.setVisible(false);
                        // Builds the prompt once: a world-level title, a text line and two
                        // options. Step 1 then reads input for it on every frame.
                        this.confirmDialog = new TextMenu();
                        this.confirmDialog.setItemCount(2);
                        this.confirmDialog.addEntry(7, 0, 0);
                        int[] options = new int[]{22, 28};
                        // The title is 1-based: world 1, level 2 shows as 2 - 3.
                        this.confirmDialog.addText((new StringBuffer(String.valueOf(Campaign.worldIndex + 1))).append(" - ").append(Campaign.levelIndex + 1).toString(), 0, 0);
                        this.confirmDialog.addText(Text.get(0), 0, 0);
                        this.confirmDialog.setAlignment(1);
                        this.confirmDialog.setOptionCount(options.length);
                        this.confirmDialog.setOptions(options);
                        this.confirmDialog.layout();
                        this.confirmDialog.setLoop(true);
                        ++this.step;
                        break;
                     case 1:
                        this.updateConfirm();
                        break;
                  }
                  break;
               case 5:
                  switch(this.step) {
                     case 0:
                        // World finished: the player's finish animation starts and the level index
                        // resets to 0 before the 5000 ms wait.
                        this.waitTimer = 0;
                        this.player.finishLevel();
                        Campaign.levelIndex = 0;
                        ++this.step;
                        break;
                     case 1:
                        this.waitTimer += frameTime;
                        // waitTimer adds the real frame time, so the wait is 5000 ms of play time.
                        if(this.waitTimer >= 5000) {
                           ++this.step;
                        }
                        break;
                     case 2:
                        // Past the fifth world, the indices are held at world 4, level 3, event 1
                        // is sent and the game is marked complete. Otherwise event 11 is sent with
                        // audio on track 0.
                        if(++Campaign.worldIndex > 4) {
                           Campaign.worldIndex = 4;
                           Campaign.levelIndex = 3;
                           Keys.sendEvent((short)1);
                           Campaign.gameComplete = true;
                        } else {
                           GameMain.audio.stop();
                           Keys.sendEvent((short)11);
                           GameMain.audio.select(0);
                           GameMain.audio.resume();
                        }
                        break;
                  }
                  break;
               default:
            }
         }
      }
   }

   static {
      // Parallel tables indexed by trap type from level.trapData. An entry here and the dataIds
      // entry at the same index are always passed together to addPart.
      imageIds = new int[]{7191, 7192, 7193, 7188, 7189, 7195, 7195, 7196, 7196, 7197, 7197, 7198, 7198, 6178, 6178, 6178, 6178, 6183, 6183, 6183, 6183, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6188, 6189, 6189, 6189, 6189, 6180, 6181, 6184, 6186, 6187, 6185, 7194, 7190, 7199, 7200, 7201, 6182, 8207, 8208, 8209, 8210, 8211, 8212, 8212, 8213, 8214, 8215, 8215, 8215, 8216, 8216, 8217, 6177, 7202, 18455, 18455, 18455, 18455, 18455, 18455, 18454, 18454, 18454, 18454, 18454, 18454, 18454, 18454, 18456, 18457, 18458, 18459, 18460, 18461, 7203};
      dataIds = new int[]{7171, 7172, 7173, 7168, 7169, 7175, 7176, 7177, 7178, 7179, 7180, 7181, 7182, 6145, 6146, 6147, 6148, 6152, 6153, 6154, 6155, 6160, 6161, 6162, 6163, 6164, 6165, 6166, 6167, 6168, 6169, 6170, 6171, 6173, 6174, 6175, 6176, 6149, 6150, 6156, 6158, 6159, 6157, 7174, 7170, 7183, 7184, 7185, 6151, 8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200, 8201, 8202, 8203, 8204, 8205, 8206, 6144, 7186, 18446, 18447, 18448, 18449, 18450, 18451, 18432, 18433, 18434, 18435, 18436, 18437, 18438, 18439, 18440, 18441, 18442, 18443, 18444, 18445, 7187};
      // Indices 0 to 2 match the menu cursor; 3 and 4 are the labels placed on panel boxes 6 and
      // 7.
      menuTextIds = new int[]{10, 45, 46, 11, 39};
      // Order matches the flag priority of start hint, low health, bonus, final.
      dialogTextIds = new int[]{56, 60, 61, 62};
   }
}
