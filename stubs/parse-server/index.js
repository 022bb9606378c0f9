// Runs the real parse-server from npm on this machine, over PostgreSQL, with files on local disk.
// Settings come from config.json; the cloud code is the beatPercent stand-in in cloud.js.
// Logs go to the console only, which run.sh keeps beside the database.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const config = require('./config.json');

ParseServer.startApp({
  appId: config.appId,
  clientKey: config.clientKey,
  masterKey: config.masterKey,
  serverURL: config.serverURL,
  port: config.port,
  mountPath: config.mountPath,
  databaseURI: process.env.DATABASE_URI || config.databaseURI,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: path.join(__dirname, config.filesDirectory) }),
  cloud: path.join(__dirname, 'cloud.js'),
  // Cloud code reaches the server over HTTP: this version's direct access fails to route.
  directAccess: false,
  // The app's automatic (anonymous) user creates its classes, uploads files and signs up.
  allowClientClassCreation: true,
  enableAnonymousUsers: true,
  fileUpload: { enableForAnonymousUser: true, enableForPublic: true },
});
