// Stand-in for the game server's cloud function beatPercent, which is not in this repository.
// It records the score, then answers, as a string, the fraction (0 to 1) of the earlier scores
// for the same level and device type that this score beats.
Parse.Cloud.define('beatPercent', async request => {
  const { level, devicetype, score } = request.params;
  const query = new Parse.Query('LevelScore');
  query.equalTo('Level', level);
  query.equalTo('DeviceType', devicetype);
  const earlier = await query.count({ useMasterKey: true });
  query.lessThan('Score', score);
  const beaten = await query.count({ useMasterKey: true });
  const entry = new Parse.Object('LevelScore');
  entry.set({ Level: level, DeviceType: devicetype, Score: score });
  await entry.save(null, { useMasterKey: true });
  return String(earlier === 0 ? 0 : beaten / earlier);
});
