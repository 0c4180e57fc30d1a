// The marketplace app's backend: the real Parse Server on 127.0.0.1:1337, mounted at /app, with the
// app's cloud code and the mail and push stand-ins beside this file. backend.sh starts it.
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const MailAdapter = require('./mail-adapter');
const PushAdapter = require('./push-adapter');

const serverURL = 'http://127.0.0.1:1337/app';

ParseServer.startApp({
  appId: 'YOUR_PARSE_APP_ID',
  masterKey: process.env.PARSE_MASTER_KEY,
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: process.env.DATABASE_URI,
  cloud: __dirname + '/cloud/main.js',
  appName: 'Marketplace',
  serverURL,
  publicServerURL: serverURL,
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/app',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  emailAdapter: new MailAdapter(process.env.MAIL_LOG),
  push: { adapter: new PushAdapter(process.env.PUSH_LOG) },
  filesAdapter: new FSFilesAdapter(),
});
